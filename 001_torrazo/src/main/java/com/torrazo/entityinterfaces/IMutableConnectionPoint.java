package com.torrazo.entityinterfaces;

/**
 * A connection point whose name, module and ports can be changed.
 */
public interface IMutableConnectionPoint extends IConnectionPoint {

	void setName(String name);

	void setModule(IModule module);

	void addPort(IPort port);

	void removePort(IPort port);

	/**
	 * Associates another point, e.g. the clock of this one, filed under that point's type.
	 */
	void addAssociatedConnectionPoint(IConnectionPoint connectionPoint);
}
