/*
 * Four annotation key constants, each pairing an int code with the lowercase string it is written
 * as. A static table built once at class load maps each string back to its constant. valueOf turns
 * parsed text into the shared instance, and toString turns it back. readResolve sends
 * deserialization through the same lookup, so each key exists only once per class loader and can
 * be compared with ==.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class AnnotationKeyType implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>  MEMBERS  <<<<<<<<<<<<<<<
	// ===========================================

	public static final int SYSTEMPORT_TYPE = 0;
	public static final AnnotationKeyType SYSTEMPORT =
		new AnnotationKeyType(SYSTEMPORT_TYPE, "systemport");

	public static final int IOFILE_TYPE = 1;
	public static final AnnotationKeyType IOFILE =
		new AnnotationKeyType(IOFILE_TYPE, "iofile");

	public static final int KNOWNBLOCK_TYPE = 2;
	public static final AnnotationKeyType KNOWNBLOCK =
		new AnnotationKeyType(KNOWNBLOCK_TYPE, "knownblock");

	public static final int BUSWIRINGBLOCK_TYPE = 3;
	public static final AnnotationKeyType BUSWIRINGBLOCK =
		new AnnotationKeyType(BUSWIRINGBLOCK_TYPE, "buswiringblock");

	/**
	 * Must stay below the constants. Static fields initialize in textual order, and if init ran
	 * first it would put null values, which Hashtable rejects with a NullPointerException.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ==========================================
	// >>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ==========================================

	private AnnotationKeyType(int type, String value) {
		this.type = type;
		this.stringValue = value;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("systemport", SYSTEMPORT);
		table.put("iofile", IOFILE);
		table.put("knownblock", KNOWNBLOCK);
		table.put("buswiringblock", BUSWIRINGBLOCK);
		return table;
	}

	/**
	 * Replaces a deserialized copy with the matching constant, so == keeps working after a round
	 * trip.
	 */
	private Object readResolve() {
		return AnnotationKeyType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static AnnotationKeyType valueOf(String type) {
		Object ref = null;
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type + "' is not a valid AnnotationKeyType");
		}
		return (AnnotationKeyType)ref;
	}

}
