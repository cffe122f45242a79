package com.torrazo.entityinterfaces.moduleext;

import java.util.Map;

/**
 * Module extension giving the blockset type name of each bus, keyed by connection point name.
 */
public interface IDSPBuilderPortTypes {
	Map<String, String> getPortTypeMap();
}
