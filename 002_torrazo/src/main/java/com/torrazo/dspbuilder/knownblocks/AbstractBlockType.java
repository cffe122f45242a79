package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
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
		private final boolean input;

		public Point(String name, boolean input) {
			this.name = name;
			this.input = input;
		}

		public String getName() {
			return name;
		}

		public boolean isInput() {
			return input;
		}
	}

	/**
	 * A parameter of the entity by name, with the type of its value.
	 */
	public static class Param<T> {
		private final String name;
		private final Class<T> type;

		public Param(String name, Class<T> type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public Class<T> getType() {
			return type;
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
		ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IModule.class, getLibraryName(), getVersion(), null);
		IElementClass<?> ec = card == null ? null : card.getObject(IElementClass.class);
		if (ec == null) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorEntityNotFoundinLibrary(getLibraryName(), getVersion()));
			return null;
		}
		module = (IModule) ec.newInstance();
		return module;
	}

	public IModule getModule() {
		return module;
	}

	/**
	 * @return the instance's point of that name, or null
	 */
	public IConnectionPoint getConnectionPoint(Point point) {
		for (IConnectionPoint cp : module.getConnectionPoints()) {
			if (cp.getName().equals(point.getName())) {
				return cp;
			}
		}
		return null;
	}

	protected <T> void setValue(Param<T> param, T value) {
		module.setValueString(param.getName(), String.valueOf(value));
	}
}
