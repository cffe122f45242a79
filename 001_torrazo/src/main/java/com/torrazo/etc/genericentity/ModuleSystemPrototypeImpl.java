package com.torrazo.etc.genericentity;

/**
 * A module system that is built up once and serves as the prototype that its element class copies
 * for every new instance.
 */
public class ModuleSystemPrototypeImpl extends ModuleSystemImpl {

	public ModuleSystemPrototypeImpl(ModuleSystemElementClass elementClass) {
		setElementClass(elementClass);
		elementClass.setPrototypeSystem(this);
	}
}
