package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.util.List;

/**
 * An element with connection points, from which HDL can be generated through its extensions.
 */
public interface IModule extends IElement {

	void setName(String name);

	List<IConnectionPoint> getConnectionPoints();

	/**
	 * @return the HDL generator, or null if the module has none
	 */
	IModuleGenerateHDL getGenerator();
}
