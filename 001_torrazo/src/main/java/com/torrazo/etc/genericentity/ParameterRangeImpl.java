package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;

/**
 * An inclusive range of parameter values; both bounds start null, that is open.
 */
public class ParameterRangeImpl implements IMutableParameterRange {

	private Object low;
	private Object high;

	public Object getLow() {
		return low;
	}

	public Object getHigh() {
		return high;
	}

	public void setLow(Object low) {
		this.low = low;
	}

	public void setHigh(Object high) {
		this.high = high;
	}
}
