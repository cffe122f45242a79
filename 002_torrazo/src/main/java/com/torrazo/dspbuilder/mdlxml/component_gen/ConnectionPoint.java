/*
 * Describes one port of a block: its name, index, direction, the bwl and bwr numbers, implicit
 * kind, data type, clock domain name and a free type string. ConnectionPointDescriptor fills and
 * reads these through plain getters and setters.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ImplicitType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;

/** * Class ConnectionPoint: a port of a block: name, index, direction, data type and clock domain. */
public class ConnectionPoint implements java.io.Serializable {

	private java.lang.String _name;
	/**
	 * Index, bwl and bwr are primitive ints that read 0 until set, so a 0 cannot be told apart
	 * from a missing attribute.
	 */
	private int _index;
	private PortDirection _direction;
	private int _bwl;
	private int _bwr;
	private ImplicitType _implicit;
	private PortType _dataType;
	/**
	 * The clock domain is held by name as a string, not as a Clockdomain object.
	 */
	private java.lang.String _clockdomain;
	/**
	 * This is free text, unlike dataType, which is limited to PortType values.
	 */
	private java.lang.String _type;

	public java.lang.String getName() {
		return this._name;
	}

	public int getIndex() {
		return this._index;
	}

	public PortDirection getDirection() {
		return this._direction;
	}

	public int getBwl() {
		return this._bwl;
	}

	public int getBwr() {
		return this._bwr;
	}

	public ImplicitType getImplicit() {
		return this._implicit;
	}

	public PortType getDataType() {
		return this._dataType;
	}

	public java.lang.String getClockdomain() {
		return this._clockdomain;
	}

	public java.lang.String getType() {
		return this._type;
	}

	public void setName(final java.lang.String name) {
		this._name = name;
	}

	public void setIndex(final int index) {
		this._index = index;
	}

	public void setDirection(final PortDirection direction) {
		this._direction = direction;
	}

	public void setBwl(final int bwl) {
		this._bwl = bwl;
	}

	public void setBwr(final int bwr) {
		this._bwr = bwr;
	}

	public void setImplicit(final ImplicitType implicit) {
		this._implicit = implicit;
	}

	public void setDataType(final PortType dataType) {
		this._dataType = dataType;
	}

	public void setClockdomain(final java.lang.String clockdomain) {
		this._clockdomain = clockdomain;
	}

	public void setType(final java.lang.String type) {
		this._type = type;
	}
}
