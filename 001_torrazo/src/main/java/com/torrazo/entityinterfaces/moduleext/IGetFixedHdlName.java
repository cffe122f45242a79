package com.torrazo.entityinterfaces.moduleext;

/**
 * Module extension giving the fixed name of the module's HDL entity.
 */
public interface IGetFixedHdlName {
	String getFixedHdlName();
}
