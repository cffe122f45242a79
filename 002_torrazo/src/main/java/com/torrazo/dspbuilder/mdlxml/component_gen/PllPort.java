/*
 * Plain bean naming a PLL and one of its output ports. PllPortDescriptor maps both strings as
 * attributes of pllPort, and each stays null until set.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class PllPort: the PLL output that drives a clock domain. */
public class PllPort implements java.io.Serializable {

	private java.lang.String _pllName;
	private java.lang.String _outputPortName;

	public java.lang.String getPllName() {
		return this._pllName;
	}

	public java.lang.String getOutputPortName() {
		return this._outputPortName;
	}

	public void setPllName(final java.lang.String pllName) {
		this._pllName = pllName;
	}

	public void setOutputPortName(final java.lang.String outputPortName) {
		this._outputPortName = outputPortName;
	}
}
