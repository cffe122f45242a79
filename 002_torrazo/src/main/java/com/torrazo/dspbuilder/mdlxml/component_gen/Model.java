/*
 * Extends SystemType's clock domains, blocks and signals with the root's location, date, checksum
 * and nested Version. ModelDescriptor pairs each getter with its setter to read and write the
 * model element.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Model: the top-level system of a Simulink model, with where and when it was written. */
public class Model extends SystemType implements java.io.Serializable {

	private java.lang.String _modelLocation;
	private org.exolab.castor.types.Date _modelDate;
	/**
	 * A primitive long, so it reads 0 until set, while the other three fields stay null.
	 */
	private long _checksum;
	private Version _version;

	public long getChecksum() {
		return this._checksum;
	}

	public org.exolab.castor.types.Date getModelDate() {
		return this._modelDate;
	}

	public java.lang.String getModelLocation() {
		return this._modelLocation;
	}

	public Version getVersion() {
		return this._version;
	}

	public void setChecksum(final long checksum) {
		this._checksum = checksum;
	}

	public void setModelDate(final org.exolab.castor.types.Date modelDate) {
		this._modelDate = modelDate;
	}

	public void setModelLocation(final java.lang.String modelLocation) {
		this._modelLocation = modelLocation;
	}

	public void setVersion(final Version version) {
		this._version = version;
	}
}
