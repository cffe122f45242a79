/*
 * Maps element "generic" to Generic, with name and value as plain string attributes and no
 * conversion.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class GenericDescriptor: element "generic". */
public class GenericDescriptor extends ComponentGenDescriptor {

	public GenericDescriptor() {
		super(Generic.class, "generic");
		attribute(Generic.class, "name", String.class, Generic::getName, Generic::setName);
		attribute(Generic.class, "value", String.class, Generic::getValue, Generic::setValue);
	}
}
