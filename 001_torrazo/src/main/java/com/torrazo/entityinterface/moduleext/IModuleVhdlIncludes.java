package com.torrazo.entityinterface.moduleext;

import java.util.Collection;

/**
 * Module extension naming the VHDL libraries and packages that the module's HDL uses.
 */
public interface IModuleVhdlIncludes {
	Collection<String> getRequiredLibraries();

	Collection<String> getRequiredPackages();
}
