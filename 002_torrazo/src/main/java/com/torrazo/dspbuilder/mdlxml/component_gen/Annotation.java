/*
 * Holds one note on a block: a key from AnnotationKeyType and a free-text value.
 * AnnotationDescriptor fills and reads it through these accessors.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.AnnotationKeyType;

/** * Class Annotation: a note on a block, by key. */
public class Annotation implements java.io.Serializable {

	private AnnotationKeyType _name;
	private java.lang.String _value;

	public AnnotationKeyType getName() {
		return this._name;
	}

	public java.lang.String getValue() {
		return this._value;
	}

	public void setName(final AnnotationKeyType name) {
		this._name = name;
	}

	public void setValue(final java.lang.String value) {
		this._value = value;
	}
}
