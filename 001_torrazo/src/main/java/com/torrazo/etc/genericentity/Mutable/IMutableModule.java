package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;

/**
 * A module whose connection points and HDL generators can be changed.
 */
public interface IMutableModule extends IModule, IMutableElement {

	/**
	 * @return false if the point was already there
	 */
	boolean addConnectionPoint(IConnectionPoint point);

	/**
	 * Adds a generator as one more file set of the module and initialises it with the module.
	 */
	void addGenerator(IMutableModuleGenerateHDL generator);
}
