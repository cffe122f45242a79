/*
 * Three implicit values, vcc, gnd and none, each a shared constant with an int code and a
 * lowercase name. valueOf maps text back through a table built at class load, and toString gives
 * the name. readResolve replaces deserialized copies with the constants, so == comparisons hold.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImplicitType implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>  MEMBERS   <<<<<<<<<<<<<<<
	// ===========================================

	public static final int VCC_TYPE = 0;
	public static final ImplicitType VCC =
		new ImplicitType(VCC_TYPE, "vcc");

	public static final int GND_TYPE = 1;
	public static final ImplicitType GND =
		new ImplicitType(GND_TYPE, "gnd");

	public static final int NONE_TYPE = 2;
	public static final ImplicitType NONE =
		new ImplicitType(ImplicitType.NONE_TYPE, "none");

	/**
	 * Built after all three constants exist; Hashtable refuses null values, so initializing this
	 * earlier would abort class loading.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<<
	// ===========================================

	private ImplicitType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		return _memberTable.elements();
	}

	/**
	 * Codes run from 0 to 2 in declaration order and suit a switch statement.
	 */
	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("vcc", VCC);
		table.put("gnd", GND);
		table.put("none", NONE);
		return table;
	}

	private Object readResolve() {
		return ImplicitType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("gnd") returns GND with getType() 1, while valueOf("GND") finds no key and
	 * throws IllegalArgumentException.
	 */
	public static ImplicitType valueOf(String type) {
		Object ref = null;
		if (type != null) {
			ref = _memberTable.get(type);
		}
		if (ref == null) {
			throw new IllegalArgumentException("'" + type 
					+ "' is not a valid ImplicitType");
		}
		return (ImplicitType)ref;
	}

}
