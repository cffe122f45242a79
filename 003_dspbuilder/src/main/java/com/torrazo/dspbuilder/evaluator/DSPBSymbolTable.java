package com.torrazo.dspbuilder.evaluator;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A block's parameter values, as MATLAB gives them (numbers, number arrays, strings), readable by
 * the evaluator as strings, and the names TRUE, true (1), FALSE and false (0) that mask
 * expressions use. Values set with setOnSimulinkBlock are also kept as changes, which MATLAB sets
 * back on the Simulink block.
 */
public class DSPBSymbolTable implements IMiniEvalSymbolTable {
	private static final Map<String, String> CONSTANTS = Map.of("TRUE", "1", "true", "1", "FALSE", "0", "false", "0");
	private Map<String, Object> values = new HashMap<String, Object>();
	private Map<String, Object> changes = new LinkedHashMap<String, Object>();

	/**
	 * @return true if the value differs from the one held before
	 */
	public boolean put(String name, Object value) {
		boolean changed = !values.containsKey(name) || !Objects.deepEquals(values.get(name), value);
		values.put(name, value);
		return changed;
	}

	public boolean contains(String name) {
		return values.containsKey(name) || CONSTANTS.containsKey(name);
	}

	/**
	 * The value as the evaluator reads it: whole numbers without a fraction ("8", not "8.0"), a
	 * number array as "[1 2 3]", null when the name is neither held nor a constant.
	 */
	public String get(String name) {
		Object value = values.get(name);
		if (value == null)
			return CONSTANTS.get(name);
		if (value instanceof double[]) {
			StringBuilder sb = new StringBuilder("[");
			for (double d : (double[]) value)
				sb.append(sb.length() > 1 ? " " : "").append(numberString(d));
			return sb.append(']').toString();
		}
		if (value instanceof Object[])
			return Arrays.toString((Object[]) value);
		if (value instanceof Number)
			return numberString(((Number) value).doubleValue());
		return value.toString();
	}

	private static String numberString(double d) {
		if (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE)
			return Long.toString((long) d);
		return Double.toString(d);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * A number is true when not 0; a string when "1", "on" or "true" and false when "0", "off"
	 * or "false".
	 */
	public boolean getBoolean(String name) throws MiniEvalException {
		Object value = values.get(name);
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String s = get(name);
		if ("1".equals(s) || "on".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s))
			return true;
		if ("0".equals(s) || "off".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))
			return false;
		throw new MiniEvalException("Parameter '" + name + "' is not a boolean: " + s);
	}

	public Object remove(String name) {
		return values.remove(name);
	}

	/**
	 * Sets the value here and keeps it as a change for the Simulink block.
	 */
	public void setOnSimulinkBlock(String name, Object value) {
		values.put(name, value);
		changes.put(name, value);
	}

	public Map<String, Object> getChanges() {
		return changes;
	}

	public void clearChanges() {
		changes.clear();
	}
}
