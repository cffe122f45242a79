/*
 * Port directions bidir, input and output as shared constants with codes 0 to 2. A name table
 * filled at class load lets valueOf turn text into the constant, and toString gives the same text
 * back. readResolve sends deserialized objects through valueOf, so only the three instances
 * circulate.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PortDirection implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>   MEMBERS  <<<<<<<<<<<<<<
	// ===========================================

	public static final int BIDIR_TYPE = 0;
	public static final PortDirection BIDIR =
		new PortDirection(BIDIR_TYPE, "bidir");

	public static final int INPUT_TYPE = 1;
	public static final PortDirection INPUT =
		new PortDirection(INPUT_TYPE, "input");

	public static final int OUTPUT_TYPE = 2;
	public static final PortDirection OUTPUT =
		new PortDirection(OUTPUT_TYPE, "output");

	/**
	 * Placed after the constants because static initializers run in source order and Hashtable.put
	 * throws on null values.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ===========================================

	private PortDirection(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		// The element order is the hash table's, not BIDIR, INPUT, OUTPUT.
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("bidir", BIDIR);
		table.put("input", INPUT);
		table.put("output", OUTPUT);
		return table;
	}

	private Object readResolve() {
		return PortDirection.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static PortDirection valueOf(String type) {
		Object ref = null;
		// Keys are lowercase and matched exactly, so null or "Input" throws.
		if (type != null) {
			ref = _memberTable.get(type);
		}
		if (ref == null) {
			throw new IllegalArgumentException("'" + type 
					+ "' is not a valid PortDirection");
		}
		return (PortDirection)ref;
	}

}
