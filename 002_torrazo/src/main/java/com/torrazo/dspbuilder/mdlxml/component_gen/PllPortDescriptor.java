/*
 * Binds the pllName and outputPortName attributes of a pllPort element to the matching PllPort
 * getters and setters.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class PllPortDescriptor: element "pllPort". */
public class PllPortDescriptor extends ComponentGenDescriptor {

	public PllPortDescriptor() {
		super(PllPort.class, "pllPort");
		attribute(PllPort.class, "pllName", String.class, PllPort::getPllName, PllPort::setPllName);
		attribute(PllPort.class, "outputPortName", String.class, PllPort::getOutputPortName, PllPort::setOutputPortName);
	}
}
