package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.MaskInitialisationException;
import com.torrazo.entityinterfaces.IParameterDescriptor.Range;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a mask parameter field.
 * 
 */

public abstract class ParameterDescription {
	private String variableName;

	private String prompt;

	private String defaultValue;

	private String hideIfExp;

	private String enableIfExp;

	private ParameterType type;

	private boolean evaluable;

	private boolean causesRedraw;

	private boolean passThrough;

	private String group;

	private String expression;

	/**
	 * The order in which ranges are added sets the order of the valid-values text.
	 */
	private List<Range> ranges = new ArrayList<Range>();

	private boolean evaluateExpressionEarly;

	/**
	 * Group, expression, ranges, hide and enable expressions and redraw are set later through
	 * setters.
	 */
	public ParameterDescription(String name, String prompt,
			String defaultValue, ParameterType type, boolean evaluable, boolean passThrough) {
		this.variableName = name;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
		this.type = type;
		this.evaluable = evaluable;
		this.passThrough = passThrough;
	}

	public String getMaskStyle() {
		return type.toString();
	}

	/**
	 * @param group
	 *            the group to set
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param causesRedraw
	 *            the causesRedraw to set
	 */
	public void setCausesRedraw(boolean causesRedraw) {
		this.causesRedraw = causesRedraw;
	}

	/**
	 * @return the causesRedraw
	 */
	public boolean getCausesRedraw() {
		return causesRedraw;
	}

	/**
	 * True if the parameter itself is passed through.
	 * 
	 * @return the passThrough
	 */
	public boolean isPassThrough() {
		return passThrough;
	}

	/**
	 * @return the enableIfExp
	 */
	public String getEnableIfExp() {
		return enableIfExp;
	}

	/**
	 * @param enableIfExp
	 *            the enableIfExp to set
	 */
	public void setEnableIfExp(String enableIfExp) {
		this.enableIfExp = enableIfExp;
	}

	/**
	 * @return the hideIfExp
	 */
	public String getHideIfExp() {
		return hideIfExp;
	}

	/**
	 * @param hideIfExp
	 *            the hideIfExp to set
	 */
	public void setHideIfExp(String hideIfExp) {
		this.hideIfExp = hideIfExp;
	}

	/**
	 * @return the evaluable flag
	 */
	public boolean isEvaluable() {
		return evaluable;
	}

	/**
	 * @return the variableName
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * @return the prompt
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the value unchanged unless a subclass overrides this.
	 */
	public Object convert(Object d) throws MaskInitialisationException {
		return d;
	}

	/**
	 * @param expression
	 *            the expression to set
	 */
	public void setExpression(String expression, boolean evaluateExpressionEarly) {
		this.expression = expression;
		this.evaluateExpressionEarly = evaluateExpressionEarly;
	}

	/**
	 * @return the evaluateExpressionEarly
	 */
	public boolean getEvaluateExpressionEarly() {
		return evaluateExpressionEarly;
	}

	/**
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	public void addRange(Range r) {
		ranges.add(r);
	}

	/**
	 * A value passes if it lies within any one range; bounds are inclusive and a null bound is
	 * open. Once any range exists, non-numbers always fail.
	 */
	public boolean checkValid(Object value) {
		if (ranges.size() == 0) {
			// All values are alowed
			return true;
		}
		if (!(value instanceof Number)) {
			// Ranges don't apply to 'non' numeric types
			return false;
		}

		// Truncated to int before the check, so 2.9 is tested as 2.
		Integer v = ((Number) value).intValue();

		for (Iterator<?> i = ranges.iterator(); i.hasNext();) {
			Range r = (Range) i.next();
			// Bounds must be Integer, or the cast throws ClassCastException.
			Integer high = (Integer) r.getHigh();
			Integer low = (Integer) r.getLow();
			if ((high == null || (v.intValue() <= high.intValue()))
					&& (low == null || v.intValue() >= low.intValue())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * For example, ranges [1,1], [2,5] and [10,null] give "1, between 2 and 5 or greater than or
	 * equal to 10". No ranges give an empty string.
	 */
	public String getValidValuesDescription() {
		if (ranges.size() == 0) {
			return "";
		}

		String result = null;
		String lastRange = null;
		for (Iterator<?> i = ranges.iterator(); i.hasNext();) {
			Range r = (Range) i.next();
			Integer high = (Integer) r.getHigh();
			Integer low = (Integer) r.getLow();

			// Each range text is appended one iteration late, so the last one can be joined with "
			// or " after the loop.
			if (lastRange != null) {
				if (result == null) {
					result = lastRange;
				} else {
					result = result + ", " + lastRange;
				}
			}

			if (high == null)
				lastRange = "greater than or equal to " + low;
			else if (low == null)
				lastRange = "less than or equal to " + high;
			else if (low.equals(high))
				lastRange = low.toString();
			else
				lastRange = "between " + low + " and " + high;
		}

		if (result == null) {
			result = lastRange;
		} else {
			result += " or " + lastRange;
		}

		return result;
	}
}
