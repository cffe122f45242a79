/*
 * Maps system onto System with only the inherited system-type mappings.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SystemDescriptor: element "system". */
public class SystemDescriptor extends SystemTypeDescriptor {

	public SystemDescriptor() {
		super(System.class, "system");
	}
}
