/*
 * Five block specializations as shared constants, each holding an int code from 0 to 4 and the
 * mixed-case name it is read and written as. A table filled at class load maps each name to its
 * constant. valueOf does the parsing and toString returns the same name, so valueOf(x.toString())
 * gives back x. readResolve keeps deserialization on the same instances.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Used to specify what specialization of block this block is
 */
public class ComponentSpecializationType implements Serializable {
	// ===========================================
	// >>>>>>>>>>>>>>>>  MEMBERS  <<<<<<<<<<<<<<<
	// ===========================================

	public static final int LIBRARYBLOCK_TYPE = 0;
	public static final ComponentSpecializationType LIBRARYBLOCK =
		new ComponentSpecializationType(LIBRARYBLOCK_TYPE, "LibraryBlock");

	public static final int INTERFACEBLOCK_TYPE = 1;
	public static final ComponentSpecializationType INTERFACEBLOCK =
		new ComponentSpecializationType(INTERFACEBLOCK_TYPE, "InterfaceBlock");

	public static final int SIMULINKBLOCK_TYPE = 2;
	public static final ComponentSpecializationType SIMULINKBLOCK =
		new ComponentSpecializationType(SIMULINKBLOCK_TYPE, "SimulinkBlock");

	public static final int SFUNCTION_TYPE = 3;
	public static final ComponentSpecializationType SFUNCTION =
		new ComponentSpecializationType(SFUNCTION_TYPE, "SFunction");

	public static final int SUBSYSTEM_TYPE = 4;
	public static final ComponentSpecializationType SUBSYSTEM =
		new ComponentSpecializationType(SUBSYSTEM_TYPE, "SubSystem");

	/**
	 * Declared after every constant; moving it above them would make init store nulls and fail
	 * during class loading.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ==========================================
	// >>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ==========================================

	private ComponentSpecializationType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		// The order comes from the hash table, not from the int codes, so callers that need
		// LibraryBlock first must sort by getType.
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("LibraryBlock", LIBRARYBLOCK);
		table.put("InterfaceBlock", INTERFACEBLOCK);
		table.put("SimulinkBlock", SIMULINKBLOCK);
		table.put("SFunction", SFUNCTION);
		table.put("SubSystem", SUBSYSTEM);
		return table;
	}

	private Object readResolve() {
		return ComponentSpecializationType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static ComponentSpecializationType valueOf(String type) {
		Object ref = null;
		// Matching is exact and case-sensitive: "SubSystem" resolves, while "subsystem" and
		// "Subsystem" throw below. A null name skips the lookup and also throws, with 'null' in
		// the message.
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type 
					+ "' is not a valid ComponentSpecializationType");
		}
		return (ComponentSpecializationType)ref;
	}

}
