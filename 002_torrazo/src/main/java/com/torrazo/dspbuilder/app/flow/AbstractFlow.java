package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.knownblocks.AbstractBlockType;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.xml.interfaces.ConnectionPointHelper;
import com.torrazo.librarianinterfaces.ILibrarian;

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
	 * A new instance of the librarian's newest entity of that name, or null after reporting that
	 * the librarian does not hold it.
	 */
	protected IModule newModule(String entityName) {
		return AbstractBlockType.createModule(getLibrarian(), getLogger(), entityName, null);
	}

	/**
	 * The module's connection point of that name, else the one holding a port of that name, else
	 * null.
	 */
	protected static IConnectionPoint getPoint(IModule module, String name) {
		IConnectionPoint byName = ConnectionPointHelper.findConnectionPoint(module.getConnectionPoints(), name);
		if (byName != null) {
			return byName;
		}
		for (IConnectionPoint cp : module.getConnectionPoints()) {
			for (IPort p : cp.getPorts()) {
				if (p.getName().equals(name)) {
					return cp;
				}
			}
		}
		return null;
	}

	/**
	 * A new wire connection from start to end; reports and stops when the two cannot be joined.
	 */
	protected IConnection connect(IConnectionPoint start, IConnectionPoint end) throws FlowInterruptedException {
		if (!start.isConnectable(end) || !start.isStart()) {
			getLogger().receiveMessage(MdlFactoryErrorMessages.errorConnectingIncompatible(start, end));
			throw new FlowInterruptedException(start.getName() + " -> " + end.getName());
		}
		return newWire(getLibrarian(), getLogger(), start, end);
	}

	/**
	 * A new wire connection from start to end; reports and stops when the librarian holds no wire.
	 */
	public static IConnection newWire(ILibrarian librarian, IMessageLogger logger, IConnectionPoint start, IConnectionPoint end)
			throws FlowInterruptedException {
		IElementClass<IConnection> wire = GraphComponentFactory.instance().createWireConnection(librarian, null, null);
		if (wire == null) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorConnectionNotFound("wire"));
			throw new FlowInterruptedException("wire");
		}
		IConnection connection = wire.newInstance();
		connection.setStart(start);
		connection.setEnd(end);
		return connection;
	}
}
