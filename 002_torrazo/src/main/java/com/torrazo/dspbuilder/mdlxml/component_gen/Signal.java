/*
 * Plain bean for one connection: name and type strings, plus Src and Dst endpoint objects, all
 * null until set. SignalDescriptor maps name and type as attributes and src and dst as child
 * elements.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Signal: a connection from one block's port (src) to another's (dst). */
public class Signal implements java.io.Serializable {

	private java.lang.String _name;
	private java.lang.String _type;
	private Src _src;
	private Dst _dst;

	public java.lang.String getName() {
		return this._name;
	}

	public java.lang.String getType() {
		return this._type;
	}

	public Src getSrc() {
		return this._src;
	}

	public Dst getDst() {
		return this._dst;
	}

	public void setName(final java.lang.String name) {
		this._name = name;
	}

	public void setType(final java.lang.String type) {
		this._type = type;
	}

	public void setSrc(final Src src) {
		this._src = src;
	}

	public void setDst(final Dst dst) {
		this._dst = dst;
	}
}
