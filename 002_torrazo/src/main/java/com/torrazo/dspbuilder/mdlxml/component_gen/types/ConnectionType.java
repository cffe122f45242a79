/*
 * Single-member constant set holding only "wire" with code 0. A table filled at class load maps
 * the name to the constant; valueOf parses, toString prints, and readResolve keeps one instance.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionType implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>  MEMBERS  <<<<<<<<<<<<<<<
	// ===========================================

	public static final int WIRE_TYPE = 0;
	public static final ConnectionType WIRE =
		new ConnectionType(WIRE_TYPE, "wire");

	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<<
	// ===========================================

	private ConnectionType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		return _memberTable.elements();
	}


	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("wire", WIRE);
		return table;
	}

	/**
	 * Deserialization yields WIRE itself rather than a second object, so identity checks against
	 * WIRE stay valid. A stream with any other name fails with IllegalArgumentException.
	 */
	private Object readResolve() {
		return ConnectionType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static ConnectionType valueOf(String type) {
		Object ref = null;
		// Null or unknown text leaves ref null and reaches the throw.
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type + "' is not a valid ConnectionType");
		}
		return (ConnectionType)ref;
	}

}
