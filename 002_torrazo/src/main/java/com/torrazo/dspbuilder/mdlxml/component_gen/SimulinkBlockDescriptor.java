/*
 * Maps simulinkBlock onto SimulinkBlock with only the mappings ComponentTypeDescriptor registers,
 * adding none.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SimulinkBlockDescriptor: element "simulinkBlock". */
public class SimulinkBlockDescriptor extends ComponentTypeDescriptor {

	public SimulinkBlockDescriptor() {
		super(SimulinkBlock.class, "simulinkBlock");
	}
}
