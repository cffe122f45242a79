package com.torrazo.dspbuilder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * This class is a convienience class to handle the clock speed
 * representation within a VHDL entry file.
 * </p>
 * 
 * <p>
 * The entry file uses the format "10000 ps" and "10 ps" as different methods
 * of writing clock speeds.
 * </p>
 * 
 * <p>
 * To simplify this the time is simply calculated in seconds here, and then
 * when asked for output times the shortest representation possible is always used.
 * </p>
 * 
 * 
 */
public class VhdlTime {
	private double seconds;
	
	/**
	 * The number needs digits after any dot, as in "12.5" or ".5". It cannot have a sign or
	 * exponent, so negatives fail. The space before the unit is optional.
	 */
	private static final Pattern PARSE_PATTERN = Pattern.compile("^\\s*((\\d*\\.)?\\d+)\\s*(\\S+)\\s*$");
	private static final int VALUE_GROUP = 1;
	private static final int UNIT_GROUP = 3;
	
	/**
	 * Construct a VhdlTime from the string parameter
	 * @param timeString string to parse - "10 ps", "3 sec", "12345.6 us" etc
	 */
	public VhdlTime (String timeString) {
		final Matcher m = PARSE_PATTERN.matcher(timeString);
		if (!m.find()) {
			throw new NumberFormatException("Unable to parse '" + timeString + "' expected '<Double> <Unit>'");
		}
		
		final double value = Double.parseDouble(m.group(VALUE_GROUP));
		try {
			// The unit must equal a UNIT constant name exactly, so "PS" fails. The unknown-unit
			// error is rethrown as NumberFormatException to match the parse error.
			seconds = VhdlTime.UNIT.valueOf(m.group(UNIT_GROUP)).toSeconds(value) ;
		} catch (IllegalArgumentException iae) {
			throw new NumberFormatException("Unable to parse '" + timeString + "' unknown unit " + m.group(UNIT_GROUP));
		}
	}
	
	
	/**
	 * What is the best fit scaling unit to represent a number of seconds ?
	 * Picks the largest unit such that seconds / unit remains greater than one.
	 * @param seconds
	 */
	public static UNIT bestUnit(final double seconds) {
		UNIT t = null;
		for (final UNIT unit : UNIT.values()){
			// Picks the largest unit whose scaled value is at least 1. For example 2.5e-9 s gives
			// ns (2.5), since us would give 0.0025. Zero, negatives and values below 1 fs fall
			// back to fs.
			if ((unit.secondsToUnit(seconds) >= 1.0) && ((t==null) || (t.getOrder() < unit.getOrder()))) {
				t = unit;
			}
		}
		if (t==null) {
			t = UNIT.fs;
		}
		return t;
	}
	
	/**
	 * Format a double representing seconds into a string expressed in the best fit unit.
	 * @see VhdlTime.bestUnit
	 * @param seconds
	 */
	public static String toString(final double seconds){
		final UNIT unit = bestUnit(seconds);
		// Trim the trailing .0 from the end of the value.
		return Double.toString(unit.secondsToUnit(seconds)).replaceFirst("\\.0*$","") + " "+ unit.toString();
	}
	
	public VhdlTime(double value, UNIT unit){
		seconds = unit.toSeconds(value);
	}
	
	public double getSeconds(){
		
		return seconds;
		
	}
	
	public double getTimeInUnits(final UNIT unit) {
		return unit.secondsToUnit(seconds);
	}
	
	/**
	 * What comes out when you try to print a VhdlTime. Uses the largest
	 * standard unit so that the scaled time that it represents is at least one.
	 */
	public String toString(){
		
		return toString(seconds);
	}
	
	/**
	 * Two VhdlTimes that represent exactly the same amount of time are defined to be equal (regardless of form).
	 * Otherwise return false.
	 */
	public boolean equals(Object o){
		
		if (o==this) {
			return true;
		}
		
		if (!(o instanceof VhdlTime)) {
			return false;
		}
		
		// Exact double comparison, so equal times reached through different units can differ by
		// rounding and compare unequal.
		return ((VhdlTime)o).seconds == (this.seconds);
	}
	
	
	public int hashCode(){
		return new Double(seconds).hashCode();
	}
	
	/**
	 * Time units to convert to & from.
	 */
	public static enum UNIT {
		/**
		 * The constant names are the unit strings accepted by the parser and printed by toString.
		 * Renaming one changes the text format.
		 */
		fs(-15),
		ps(-12),
		ns(-9),
		us(-6),
		ms(-3),
		sec(0);
		private static final double TEN = 10.0;
		public static final int ORDER_BASE = 10;
		
		
		
		
		private int order;
		
		private UNIT(int order) {
			this.order = order;
		}
		
		public int getOrder() {
			return order;
		}
		
		/**
		 * Scale this ten-scaled-unit to femtoseconds
		 * @param count value in ten-scaled-unit
		 * @return value in fs
		 */
		double toFemto(double count) {
			// For example ns gives 10^(-9+15), so 1 ns is 1e6 fs.
			return count * Math.pow(TEN, order - fs.order);
		}
		
		/**
		 * Scale this ten-scaled-unit to seconds
		 * @param count value in ten-scaled-uint
		 * @return value in seconds
		 */
		public double toSeconds(double count) {
			// For example 5 ns gives 5 / 10^9, which is 5e-9 s.
			return count / Math.pow(TEN, -order);
		}

		
		
		/**
		 * Scale seconds to 10-order-scaled-unit
		 * @param sec value in seconds
		 * @return value in  ten-scaled-unit
		 */
		public double secondsToUnit(double sec){
			// For example 5e-9 s in ns gives 5e-9 * 10^9, which is 5.
			return sec * Math.pow(TEN, -order);
		}
	}
}
