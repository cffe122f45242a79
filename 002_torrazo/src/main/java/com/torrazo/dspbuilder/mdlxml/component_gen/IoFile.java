package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class IoFile: the file that feeds or takes an interface block's port. */
public class IoFile implements java.io.Serializable {

	private java.lang.String _portname;
	private java.lang.String _filename;

	public java.lang.String getPortname() {
		return this._portname;
	}

	public java.lang.String getFilename() {
		return this._filename;
	}

	public void setPortname(final java.lang.String portname) {
		this._portname = portname;
	}

	public void setFilename(final java.lang.String filename) {
		this._filename = filename;
	}
}
