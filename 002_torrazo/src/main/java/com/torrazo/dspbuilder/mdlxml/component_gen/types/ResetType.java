/*
 * Four reset kinds as shared constants with codes 0 to 3, named in upper case with underscores,
 * unlike the lowercase names of the sibling types in this package. A table built at class load
 * maps each name to its constant for valueOf, and toString returns the name. readResolve makes
 * deserialization hand back these same constants.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResetType implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>>  MEMBERS  <<<<<<<<<<<<<<
	// ===========================================

	public static final int ACTIVE_HIGH_TYPE = 0;
	public static final ResetType ACTIVE_HIGH =
		new ResetType(ACTIVE_HIGH_TYPE, "ACTIVE_HIGH");

	public static final int ACTIVE_LOW_TYPE = 1;
	public static final ResetType ACTIVE_LOW =
		new ResetType(ACTIVE_LOW_TYPE, "ACTIVE_LOW");

	public static final int REGISTERED_HIGH_TYPE = 2;
	public static final ResetType REGISTERED_HIGH =
		new ResetType(REGISTERED_HIGH_TYPE, "REGISTERED_HIGH");

	public static final int REGISTERED_LOW_TYPE = 3;
	public static final ResetType REGISTERED_LOW =
		new ResetType(REGISTERED_LOW_TYPE, "REGISTERED_LOW");

	/**
	 * Must follow the four constants so that init sees them non-null; Hashtable rejects null
	 * values.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ===========================================

	private ResetType(int type, String value) {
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
		table.put("ACTIVE_HIGH", ACTIVE_HIGH);
		table.put("ACTIVE_LOW", ACTIVE_LOW);
		table.put("REGISTERED_HIGH", REGISTERED_HIGH);
		table.put("REGISTERED_LOW", REGISTERED_LOW);
		return table;
	}

	/**
	 * A deserialized object is swapped for the constant with the same name, keeping == valid
	 * across serialization.
	 */
	private Object readResolve() {
		return ResetType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static ResetType valueOf(String type) {
		Object ref = null;
		// Lookup is case-sensitive, so "active_low" throws while "ACTIVE_LOW" returns ACTIVE_LOW
		// with code 1.
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type + "' is not a valid ResetType");
		}
		return (ResetType)ref;
	}

}
