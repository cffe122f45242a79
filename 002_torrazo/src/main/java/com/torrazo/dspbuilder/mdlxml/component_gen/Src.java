package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Src: the block and port a signal comes from. */
public class Src implements java.io.Serializable {

	private java.lang.String _block;
	private java.lang.String _port;

	public java.lang.String getBlock() {
		return this._block;
	}

	public java.lang.String getPort() {
		return this._port;
	}

	public void setBlock(final java.lang.String block) {
		this._block = block;
	}

	public void setPort(final java.lang.String port) {
		this._port = port;
	}
}
