/*
 * Registers Model's location, date and checksum as attributes and its version as a nested element.
 * These sit on top of the clockdomain, block and signal mappings that SystemTypeDescriptor adds.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class ModelDescriptor: element "model", the root of a .mdlxml file. */
public class ModelDescriptor extends SystemTypeDescriptor {

	public ModelDescriptor() {
		super(Model.class, "model");
		attribute(Model.class, "modelLocation", String.class, Model::getModelLocation, Model::setModelLocation);
		attribute(Model.class, "modelDate", org.exolab.castor.types.Date.class, Model::getModelDate, Model::setModelDate);
		// Long.TYPE matches the primitive long that getChecksum returns.
		attribute(Model.class, "checksum", Long.TYPE, Model::getChecksum, Model::setChecksum);
		element(Model.class, "version", Version.class, Model::getVersion, Model::setVersion);
	}
}
