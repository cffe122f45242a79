package com.torrazo.entityinterfaces.parameterext;

/**
 * Parameter extension telling whether the parameter is a generic of the child HDL and whether it
 * affects the generated files.
 */
public interface IParameterHDLPresence {
	boolean isExistsOnChildHdl();

	boolean isAffectsGeneratedFiles();
}
