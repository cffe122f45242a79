/*
 * Tag visibility levels local, scoped and global as shared constants with codes 0 to 2 and
 * lowercase names. valueOf resolves text through a table filled at class load, and toString
 * returns the name. readResolve keeps deserialized values identical to these constants.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TagVisibility implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>  MEMBERS  <<<<<<<<<<<<<<<
	// ===========================================

	public static final int LOCAL_TYPE = 0;
	public static final TagVisibility LOCAL = new TagVisibility(LOCAL_TYPE, "local");

	public static final int SCOPED_TYPE = 1;
	public static final TagVisibility SCOPED = new TagVisibility(SCOPED_TYPE, "scoped");

	public static final int GLOBAL_TYPE = 2;
	public static final TagVisibility GLOBAL = new TagVisibility(GLOBAL_TYPE, "global");

	/**
	 * Declared after the three constants; in the other order, init would store null values and
	 * Hashtable would throw.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ===========================================

	private TagVisibility(int type, String stringValue) {
		this.type = type;
		this.stringValue = stringValue;
	}

	// ===========================================
	// >>>>>>>>>>>>>>>>  METHODS  <<<<<<<<<<<<<<<<
	// ===========================================

	public static Enumeration<Object> enumerate() {
		// Returns elements in hash order, so do not rely on a LOCAL, SCOPED, GLOBAL order.
		return _memberTable.elements();
	}

	public int getType() {
		return this.type;
	}

	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("local", LOCAL);
		table.put("scoped", SCOPED);
		table.put("global", GLOBAL);
		return table;
	}

	private Object readResolve() {
		return TagVisibility.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	public static TagVisibility valueOf(String type) {
		Object ref = null;
		// A null argument skips the lookup and ends in the exception, with 'null' in its message.
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type
					+ "' is not a valid TagVisibility");
		}
		return (TagVisibility)ref;
	}
}
