/*
 * Ten port data types as shared constants, each pairing an int code from 0 to 9 with a lowercase
 * name. A static table filled at class load maps every name to its constant. valueOf parses text
 * through it, toString returns the name, and readResolve reroutes deserialization through valueOf
 * so comparisons with == hold. Adding a type needs a new code, a new constant declared before the
 * table, and a matching put in init, or valueOf will reject its name.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class PortType implements Serializable {

	// ===========================================
	// >>>>>>>>>>>>>>>>>   MEMBERS  <<<<<<<<<<<<<<
	// ===========================================

	public static final int INT_TYPE = 0;
	public static final PortType INT =
		new PortType(INT_TYPE, "int");

	public static final int BIT_TYPE = 1;
	public static final PortType BIT =
		new PortType(BIT_TYPE, "bit");

	public static final int UINT_TYPE = 2;
	public static final PortType UINT =
		new PortType(UINT_TYPE, "uint");

	public static final int FRAC_TYPE = 3;
	public static final PortType FRAC =
		new PortType(FRAC_TYPE, "frac");

	public static final int UFRAC_TYPE = 4;
	public static final PortType UFRAC =
		new PortType(UFRAC_TYPE, "ufrac");

	public static final int CXINT_TYPE = 5;
	public static final PortType CXINT =
		new PortType(CXINT_TYPE, "cxint");

	public static final int CXUINT_TYPE = 6;
	public static final PortType CXUINT =
		new PortType(CXUINT_TYPE, "cxuint");

	public static final int CXFRAC_TYPE = 7;
	public static final PortType CXFRAC =
		new PortType(CXFRAC_TYPE, "cxfrac");

	public static final int CXUFRAC_TYPE = 8;
	public static final PortType CXUFRAC =
		new PortType(CXUFRAC_TYPE, "cxufrac");

	public static final int SIMULINK_TYPE = 9;
	public static final PortType SIMULINK =
		new PortType(SIMULINK_TYPE, "simulink");

	/**
	 * Initialized after the ten constants; if declared above them, init would put nulls and
	 * Hashtable would throw during class loading.
	 */
	private static Hashtable<Object,Object> _memberTable = init();

	private int type = -1;
	private String stringValue = null;

	// ===========================================
	// >>>>>>>>>>>>>>>  CONSTRUCTOR  <<<<<<<<<<<<<
	// ===========================================

	private PortType(int type, String value) {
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

	/**
	 * Each key must equal the string passed to the constructor, otherwise toString output would
	 * not parse back through valueOf.
	 */
	private static Hashtable<Object,Object> init() {
		Hashtable<Object,Object> table = new Hashtable<Object,Object>();
		table.put("int", INT);
		table.put("bit", BIT);
		table.put("uint", UINT);
		table.put("frac", FRAC);
		table.put("ufrac", UFRAC);
		table.put("cxint", CXINT);
		table.put("cxuint", CXUINT);
		table.put("cxfrac", CXFRAC);
		table.put("cxufrac", CXUFRAC);
		table.put("simulink", SIMULINK);
		return table;
	}

	private Object readResolve() {
		return PortType.valueOf(stringValue);
	}

	public String toString() {
		return this.stringValue;
	}

	/**
	 * Example: valueOf("cxfrac") returns CXFRAC with getType() 7, while "CXFRAC" or null throws.
	 */
	public static PortType valueOf(String type) {
		Object ref = null;
		if (type != null) { ref = _memberTable.get(type); }
		if (ref == null) {
			throw new IllegalArgumentException("'" + type + "' is not a valid PortType");
		}
		return (PortType)ref;
	}

}
