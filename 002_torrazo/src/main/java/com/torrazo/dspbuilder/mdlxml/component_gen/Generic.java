/*
 * Holds one named block parameter as a pair of strings, which GenericDescriptor reads and writes
 * as the attributes of element "generic".
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Generic: a parameter of a block, by name. */
public class Generic implements java.io.Serializable {

	private java.lang.String _name;
	private java.lang.String _value;

	public java.lang.String getName() {
		return this._name;
	}

	public java.lang.String getValue() {
		return this._value;
	}

	public void setName(final java.lang.String name) {
		this._name = name;
	}

	public void setValue(final java.lang.String value) {
		this._value = value;
	}
}
