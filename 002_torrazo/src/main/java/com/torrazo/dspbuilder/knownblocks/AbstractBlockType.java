package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.xml.interfaces.ConnectionPointHelper;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

/**
 * A block of the blockset whose entity the Java code instantiates itself: it names the entity
 * (getLibraryName, getVersion), its connection points (Point) and its parameters (Param), and
 * wraps one instance of it.
 */
public abstract class AbstractBlockType {

	/**
	 * A connection point of the entity by name; input is true for an end point.
	 */
	public static class Point {
		private final String name;

		public Point(String name, boolean input) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * A parameter of the entity by name, with the type of its value.
	 */
	public static class Param<T> {
		private final String name;

		public Param(String name, Class<T> type) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private IModule module;

	public abstract String getLibraryName();

	/**
	 * @return the entity's version, or null for the newest
	 */
	public abstract IVersion getVersion();

	/**
	 * Makes the instance from the librarian's entity.
	 * @return the instance, or null after reporting that the librarian does not hold the entity
	 */
	public IModule createModule(ILibrarian librarian, IMessageLogger logger) {
		module = createModule(librarian, logger, getLibraryName(), getVersion());
		return module;
	}

	/**
	 * A new instance of the librarian's entity of that name (the newest for a null version), or
	 * null after reporting that the librarian does not hold it.
	 */
	public static IModule createModule(ILibrarian librarian, IMessageLogger logger, String name, IVersion version) {
		ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IModule.class, name, version, null);
		IElementClass<?> ec = card == null ? null : card.getObject(IElementClass.class);
		if (ec == null) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(name, version));
			return null;
		}
		return (IModule) ec.newInstance();
	}

	/**
	 * @return the instance's point of that name, or null
	 */
	public IConnectionPoint getConnectionPoint(Point point) {
		return ConnectionPointHelper.findConnectionPoint(module.getConnectionPoints(), point.getName());
	}

	protected <T> void setValue(Param<T> param, T value) {
		module.setValueString(param.getName(), String.valueOf(value));
	}
}
