package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

/**
 * One step of the model factory: it takes the result of the step before (I) and gives its own (O).
 */
public abstract class AbstractFlow<I, O> {
	private FactoryResourceHolder resourceHolder;
	private I previousFlowResult;

	void init(FactoryResourceHolder resourceHolder, I previousFlowResult) {
		this.resourceHolder = resourceHolder;
		this.previousFlowResult = previousFlowResult;
	}

	public abstract O getFlowResult();

	public abstract void runFlow() throws FlowInterruptedException;

	protected I getPreviousFlowResult() {
		return previousFlowResult;
	}

	protected FactoryResourceHolder getResourceHolder() {
		return resourceHolder;
	}

	protected ILibrarian getLibrarian() {
		return resourceHolder.getLibrarian();
	}

	protected IMessageLogger getLogger() {
		return resourceHolder.getLogger();
	}

	/**
	 * A new instance of the librarian's entity of that name (the newest for a null version), or
	 * null after reporting that the librarian does not hold it.
	 */
	protected IModule newModule(String entityName, IVersion version) {
		ICatalogCard card = getLibrarian().findCatalogCard(IElementClass.class, IModule.class, entityName, version, null);
		IElementClass<?> ec = card == null ? null : card.getObject(IElementClass.class);
		if (ec == null) {
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(entityName, version));
			return null;
		}
		return (IModule) ec.newInstance();
	}

	protected IModule newModule(String entityName) {
		return newModule(entityName, null);
	}

	/**
	 * The module's connection point of that name, else the one holding a port of that name, else
	 * null.
	 */
	protected static IConnectionPoint getPoint(IModule module, String name) {
		IConnectionPoint byPort = null;
		for (IConnectionPoint cp : module.getConnectionPoints()) {
			if (cp.getName().equals(name)) {
				return cp;
			}
			for (IPort p : cp.getPorts()) {
				if (byPort == null && p.getName().equals(name)) {
					byPort = cp;
				}
			}
		}
		return byPort;
	}

	/**
	 * A new wire connection from start to end; reports and stops when the two cannot be joined.
	 */
	protected IConnection connect(IConnectionPoint start, IConnectionPoint end) throws FlowInterruptedException {
		if (!start.isConnectable(end) || !start.isStart()) {
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectingIncompatible(start, end));
			throw new FlowInterruptedException(start.getName() + " -> " + end.getName());
		}
		IElementClass<IConnection> wire = GraphComponentFactory.instance().createWireConnection(getLibrarian(), null, null);
		if (wire == null) {
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectionNotFound("wire"));
			throw new FlowInterruptedException("wire");
		}
		IConnection connection = wire.newInstance();
		connection.setStart(start);
		connection.setEnd(end);
		return connection;
	}
}
