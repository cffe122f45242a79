/*
 * Describes a fixed-point port type as a kind plus bwl integer bits and bwr fraction bits, and
 * converts values under it. A number becomes a bit string in three steps: getBigInteger scales it
 * by 2^bwr and rounds it with a DSPBuilderRoundMode, then bigDecimalToBinary clamps or wraps it to
 * getWidth() bits. binaryToDecimal reverses this, and quantize chains the two. valueOf and
 * toString read and write the form 'TYPE [bwl, bwr]'. join and meet combine two kinds using two
 * fixed static orderings.
 */
package com.torrazo.dspbuilder.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DSPBuilderType {
    // Radix used for building hex strings.
    private static final int BASE_16 = 16;

    /**
     * Port kinds. The short display name feeds toMatLabDisplayString. SIMULINK has an empty short
     * name and appears in neither ordering table used by join and meet.
     */
    public enum DSPBuilderPortType {
	BIT("Single Bit", "BIT", false),
	INT("Signed Integer", "INT", false),
	UINT("Unsigned Integer", "UINT", false),
	FRAC("Signed Fractional", "SBF", false),
	UFRAC("Unsigned Fractional", "USBF", false),
	CXINT("Complex Signed Integer", "CXINT", true),
	CXUINT("Complex Unsigned Integer", "CXUINT", true),
	CXFRAC("Complex Fractional", "CXFRAC", true),
	CXUFRAC("Complex Unsigned Fractional", "CXUFRAC", true),
	SIMULINK("Simulink", "", false);

	private String displayName;
	private String shortDisplayName;
	private boolean complex;

	DSPBuilderPortType(String displayName, String shortDisplayName, boolean complex) {
		this.displayName = displayName;
		this.shortDisplayName = shortDisplayName;
		this.complex = complex;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getShortDisplayName() {
		return shortDisplayName;
	}
	
	public boolean isComplex() {
		return this.complex;
	}

    }

    public enum DSPBuilderRoundMode {
	TRUNCATE("Truncate"),
	ROUND_TO_PLUS_INFINITY("Round To Plus Infinity"),
	ROUND_TO_MINUS_INFINITY("Round To Minus Infinity"),
	ROUND_TOWARDS_ZERO("Round Towards Zero"),
	ROUND_AWAY_FROM_ZERO("Round Away From Zero"),
	CONVERGENT_ROUNDING("Convergent Rounding");
	
	private String displayName;
	
	public String getDisplayName() {
	    return displayName;
	}
	
	DSPBuilderRoundMode(String displayName) {
	    this.displayName = displayName;
	}
	
	/**
	 * Matches display names ignoring case, so 'round to plus infinity' works but the constant name
	 * ROUND_TO_PLUS_INFINITY does not. An unmatched string throws IllegalArgumentException, and a
	 * null string throws NullPointerException.
	 */
	public static DSPBuilderRoundMode typeFromString(String s) {
	    for (DSPBuilderRoundMode type : DSPBuilderRoundMode.values()) {
		if (s.equalsIgnoreCase(type.getDisplayName())) {
		    return type;
		}
	    }
	    throw new IllegalArgumentException("Attempt to constuct DSPBuilderRoundMode object from string '"+s+"'");
	}
    }
    
    public enum DSPBuilderSaturateMode {
	WRAP, SATURATE;
	
	/**
	 * Unlike the rounding lookup, this comparison is case sensitive, so only 'Wrap' and 'Saturate'
	 * are accepted.
	 */
	public static DSPBuilderSaturateMode typeFromString(String s) {
	    if (s.equals("Wrap")) {
		return WRAP;
	    }
	    if (s.equals("Saturate")) {
		return SATURATE;
	    }
	    throw new IllegalArgumentException("Attempt to constuct DSPBuilderSaturateMode object from string '"+s+"'");
	}
    }
    
    public static final DSPBuilderType SINGLE_BIT = new DSPBuilderType(1, 0, DSPBuilderType.DSPBuilderPortType.BIT);

    private DSPBuilderPortType type;
    private int bwl;
    /**
     * Fraction bit count. Values are multiplied by 2^bwr when encoded and divided by it when
     * decoded, and it is zero for every non-fractional kind.
     */
    private int bwr;

    /**
     * BIT is forced to one bit unless bwl is -1. bwr is kept only for the four fractional kinds,
     * so INT [8, 3] becomes INT [8, 0].
     */
    public DSPBuilderType(int bwl, int bwr, DSPBuilderPortType type) {
	this.type = type;
    	if (bwl != -1 && type.equals(DSPBuilderPortType.BIT)) {
    		this.bwl = 1;
    	} else {
    		this.bwl = bwl;
    	}
    	if (isFractional()) {
	    this.bwr = bwr;
	} else {
	    this.bwr = 0;
    	}
    }

    public int getBwl() {
	return bwl;
    }

    public int getBwr() {
	return bwr;
    }

    public boolean isSigned() {
	switch (type) {
	case INT:
	case FRAC:
	case CXINT:
	case CXFRAC:
	case SIMULINK:
	    return true;
	default:
	    return false;
	}
    }

    public boolean isInteger() {
	switch (type) {
	case INT:
	case CXINT:
	case UINT:
	case CXUINT:
	    return true;
	default:
	    return false;
	}
    }

    public boolean isFractional() {
	switch (type) {
	case FRAC:
	case CXFRAC:
	case UFRAC:
	case CXUFRAC:
	    return true;
	default:
	    return false;
	}
    }

    public boolean isComplex() {
	switch (type) {
	case CXINT:
	case CXFRAC:
	case CXUINT:
	case CXUFRAC:
	    return true;
	default:
	    return false;
	}
    }
    
    public String getVHDLType() {
	switch(getType()) {
	case CXINT:
	case CXFRAC:
	case CXUINT:
	case CXUFRAC:
	    return "DSPB_COMPLEX";
	case BIT:
	    return "STD_LOGIC";
	default:
	    return "STD_LOGIC_VECTOR";
	}
    }

    public DSPBuilderPortType getType() {
	return type;
    }
    
    /**
     * Compares the kind and both widths. hashCode hashes toString, which prints exactly these
     * three values, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object obj) {
	if (obj instanceof DSPBuilderType) {
	    DSPBuilderType t = (DSPBuilderType) obj;
	    return type.equals(t.getType()) && bwl == t.bwl && bwr == t.bwr;
	} else {
	    return false;
	}
    }
    
    @Override
    public int hashCode() {
	return toString().hashCode();
    }

    /**
     * Accepts a non-blank type token followed by two unsigned numbers in brackets, e.g. 'FRAC [8,
     * 4]'. A minus sign never matches, so bwl -1 cannot be parsed.
     */
    private final static Pattern PARSE_PATTERN =
	Pattern.compile("^(\\S+)\\s*\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\]$");

    // numbers of the groups matched within PARSE_PATTERN
    private final static int BWR_GROUP = 3;
    private final static int BWL_GROUP= 2;
    private final static int TYPE_GROUP = 1;
    
    /**
     * The token must be an enum constant name such as UFRAC, not a short name such as USBF. The
     * result goes through the constructor, so 'BIT [3, 0]' yields BIT [1, 0], and digit strings
     * too large for int make parseInt throw.
     */
    public static DSPBuilderType valueOf(String v) {
	v = v.trim();
	Matcher m = PARSE_PATTERN.matcher(v);
	if (!m.find()) {
	    throw new IllegalArgumentException("Expecting <TYPE> [<bwl>, <bwr>] got '"+v+"'");
	}
	String typeString = m.group(TYPE_GROUP);
	String bwlString = m.group(BWL_GROUP);
	String bwrString = m.group(BWR_GROUP);
	DSPBuilderPortType type = null;
	try {
	    type = DSPBuilderPortType.valueOf(typeString);
	} catch (IllegalArgumentException ex) {
	    throw new IllegalArgumentException("Expecting a valid DSPBuilderType got "+typeString);
	}
	int bwl = Integer.parseInt(bwlString);
	int bwr = Integer.parseInt(bwrString);
	
	return new DSPBuilderType(bwl, bwr, type);
    }
    
    @Override
    public String toString() {
	return type.toString()+" ["+bwl+", "+bwr+"]";
    }
    
    /**
     * INT [8, 0] gives INT_8, FRAC [8, 4] gives SBF_8_4, BIT gives BIT, and SIMULINK falls through
     * to Unknown.
     */
    public String toMatLabDisplayString() {
	switch(type) {
	case INT:
	case CXINT:
	case UINT:
	case CXUINT:
	    return type.getShortDisplayName()+"_"+bwl;
	case FRAC:
	case CXFRAC:
	case UFRAC:
    	case CXUFRAC:
    	    return type.getShortDisplayName()+"_"+bwl+"_"+bwr;
    	case BIT:
    	    return type.getShortDisplayName();
    	default:
    	    return "Unknown";
    	}
    }
    
    public int getWidth() {
    	return bwl + bwr;
    }

    /**
     * Empty or non-binary input makes the BigInteger constructor throw NumberFormatException.
     * Complex kinds and SIMULINK always return '0'.
     */
    public String binaryToDecimal(String s) {
    	s = s.trim();
    	BigDecimal val = null;
    	BigDecimal result = new BigDecimal(new BigInteger(s, 2));
    	switch(getType()) {
    	case INT:
    	    	// FALLS THROUGH
    	case FRAC:
    	    // The sign test uses the string's own length, not getWidth. For FRAC [4, 4],
    	    // '11111000' reads as 248, minus 256 gives -8, and -8/16 gives -0.5.
    	    if (s.startsWith("1")) {
    		result = result.subtract(TWO.pow(s.length()));
    	    }
    	    if (getType() == DSPBuilderPortType.FRAC) {
    		val = result.divide(TWO.pow(getBwr()));
    	    } else {
    		return result.toString();
    	    }
    	    break;
    	case UINT:
    	case BIT:
    	    return result.toString();
    	case UFRAC:
    	    return result.divide(TWO.pow(getBwr())).toString();
    	default:
    	    return "0";
    	}
        return val.toString();
        
    }
    
    public String binaryToHex(String s) {
    	s = s.trim();
    	BigInteger bigInt = new BigInteger(s, 2);
    	return bigInt.toString(BASE_16);
    }

    /**
     * Reads the bits as unsigned for every kind, but FRAC and UFRAC are still scaled, so
     * '11111000' with bwr 4 gives 15.5.
     */
    public String binaryToUnsignedDecimal(String s) {
    	s = s.trim();
    	BigDecimal val = null;
    	BigDecimal result = new BigDecimal(new BigInteger(s, 2));
    	if (getType() == DSPBuilderPortType.FRAC || getType() == DSPBuilderPortType.UFRAC) {
    	    val = result.divide(TWO.pow(getBwr()));
    	} else {
    	    return result.toString();
    	}
        return val.toString();
    }
    
    /**
     * Two rankings of the nine kinds, each ending in null, with complex before real. Within each
     * group, order1Array puts fractional before integer and then signed before unsigned, while
     * order2Array puts signed before unsigned and then fractional before integer.
     */
    static private DSPBuilderPortType order1Array[];
    static private DSPBuilderPortType order2Array[];
    static {
	order1Array = new DSPBuilderPortType[] { DSPBuilderPortType.CXFRAC,
						 DSPBuilderPortType.CXUFRAC,
						 DSPBuilderPortType.CXINT,
						 DSPBuilderPortType.CXUINT,
						 DSPBuilderPortType.FRAC,
						 DSPBuilderPortType.UFRAC,
						 DSPBuilderPortType.INT,
						 DSPBuilderPortType.UINT,
						 DSPBuilderPortType.BIT,
						 null
	};

	order2Array = new DSPBuilderPortType[] {  DSPBuilderPortType.CXFRAC,
						  DSPBuilderPortType.CXINT,

						  DSPBuilderPortType.CXUFRAC,
						  DSPBuilderPortType.CXUINT,

						  DSPBuilderPortType.FRAC,
						  DSPBuilderPortType.INT,

						  DSPBuilderPortType.UFRAC,
						  DSPBuilderPortType.UINT,

						  DSPBuilderPortType.BIT,
						  null};
    }
    
    /**
     * Maps an unsigned byte value to its eight-character binary form, e.g. 5 to '00000101'.
     */
    static private String [] byteToString = new String[256];
    
    static {
    for (int i = 0; i < 256; i++) {
	    String pad = "00000000";
	    String s = Integer.toBinaryString(i);
	    s = pad.substring(s.length())+s;
	    byteToString[i] = s;
    }
    }
    
    private String bigDecimalToBinary(BigDecimal val, DSPBuilderRoundMode rm, DSPBuilderSaturateMode sm) {
	 
    	BigInteger bigInt = getBigInteger(val, rm);

    	// The bounds are in scaled units. INT and UINT use bwl only, UFRAC uses the full width
    	// unsigned, and every other kind uses the full width signed, so FRAC [4, 4] clamps to
    	// -128..127.
    	if (sm == DSPBuilderSaturateMode.SATURATE) {
    	    BigInteger min;
    	    BigInteger max;
    	    if (getType() == DSPBuilderPortType.UINT) {
    		min = BigInteger.ZERO;
    		max = BigInteger.ONE.shiftLeft(getBwl()).subtract(BigInteger.ONE);
    	    } else
    		if (getType() == DSPBuilderPortType.INT) {
    		min = BigInteger.ONE.shiftLeft(getBwl()-1).negate();
    		max = BigInteger.ONE.shiftLeft(getBwl()-1).subtract(BigInteger.ONE);
    	    } else
    		if (getType() == DSPBuilderPortType.UFRAC) {
    		min = BigInteger.ZERO;
    		max = BigInteger.ONE.shiftLeft(this.getWidth()).subtract(BigInteger.ONE);
    	    } else {
    		min = BigInteger.ONE.shiftLeft(this.getWidth()-1).negate();
    		max = BigInteger.ONE.shiftLeft(this.getWidth()-1).subtract(BigInteger.ONE);
    	    }
    	    if (bigInt.compareTo(min)<0) {
    		bigInt = min;
    	    } else 
    		if (bigInt.compareTo(max)>0) {
    		bigInt = max;
    	    }
    	}
    	
    	int width = getWidth();
    	// toByteArray gives minimal big-endian two's complement bytes, so the joined string
    	// carries the correct sign bit. A negative byte indexes the table at 256 plus its value.
    	byte bytes[] = bigInt.toByteArray();
    	
    	String result ="";
    	for (int i = 0; i < bytes.length; i++) {
    	    if (bytes[i]<0) {
    		result = result + byteToString[256 + bytes[i]];
    	    } else {
    		result = result + byteToString[bytes[i]];
    	    }
    	}
    	    
    	// Shorter strings are sign-extended to the width, and longer ones keep the low width bits,
    	// which is the wrap. For INT [8, 0], 300 gives '0000000100101100' and keeps '00101100',
    	// which is 44; -3 in INT [4, 0] gives '11111101', trimmed to '1101'.
    	int padLength = width - result.length();
    	if (padLength > 0) {
    	    int padChar;
    	    if (bigInt.signum() == -1) {
    		padChar = '1';
    	    } else {
    		padChar = '0';
    	    }
    	    StringBuilder sb = new StringBuilder(width);
    	    for (int i = 0; i < padLength; i++) { 
    		sb.append((char)padChar);
    	    }
    	    sb.append(result);
    	    result = sb.toString();
    	} else {
    		// strip out the left leftmost bits
    		result = result.substring(-padLength); 
    	}
    	return result;
        }
    
    private static final BigDecimal TWO = BigDecimal.valueOf(2);
    

    /**
     * With bwr 4, 0.3 becomes 4.8, which TRUNCATE makes 4 and ROUND_AWAY_FROM_ZERO makes 5. A null
     * mode matches no branch, so toBigInteger then drops the fraction toward zero.
     */
    private BigInteger getBigInteger(BigDecimal val, DSPBuilderRoundMode rm) {
        // temporary value for rounding calculations.
        BigDecimal tmp = new BigDecimal(val.toString());

    	if (getBwr() != 0) {
    	    tmp =  tmp.multiply(TWO.pow(getBwr()));
    	}

    	if (rm == DSPBuilderRoundMode.TRUNCATE) {
    	    // Discard fractional part
    	    tmp = tmp.setScale(0, RoundingMode.FLOOR);
    	} else {

    	    if (rm == DSPBuilderRoundMode.ROUND_AWAY_FROM_ZERO) {
    		tmp = tmp.setScale(0, RoundingMode.HALF_UP);
    	    } else {

    		// Exact halves go down and other values go to the nearest integer, so 2.5 gives 2 and
    		// -2.5 gives -3. compareTo ignores scale, so 0.50 still counts as a half.
    		if (rm == DSPBuilderRoundMode.ROUND_TO_MINUS_INFINITY) {
    		    BigDecimal fractional = new BigDecimal(0.5);
    		    if (tmp.remainder(BigDecimal.ONE).abs().compareTo(fractional) == 0) {
    			tmp = tmp.setScale(0, RoundingMode.FLOOR);
    		    } else {
    			tmp = tmp.setScale(0, RoundingMode.HALF_DOWN);
    		    }
    		} else {

    		    // Exact halves go up instead: 2.5 gives 3 and -2.5 gives -2.
    		    if (rm == DSPBuilderRoundMode.ROUND_TO_PLUS_INFINITY) {
    			BigDecimal fractional = new BigDecimal(0.5);
    			if (tmp.remainder(BigDecimal.ONE).abs().compareTo(fractional) == 0) {
    			    tmp = tmp.setScale(0, RoundingMode.CEILING);
    			} else {
    			    tmp = tmp.setScale(0, RoundingMode.HALF_DOWN);
    			}
    		    } else {

    			// HALF_DOWN sends ties toward zero (2.5 to 2, -2.5 to -2).
    			if (rm == DSPBuilderRoundMode.ROUND_TOWARDS_ZERO) {
    			    tmp = tmp.setScale(0, RoundingMode.HALF_DOWN);
    			} else {

    			    if (rm == DSPBuilderRoundMode.CONVERGENT_ROUNDING) {
    				tmp = tmp.setScale(0, RoundingMode.HALF_EVEN);
    			    }
    			}
    		    }
    		}
    	    }
    	}

    	BigInteger bigInt = tmp.toBigInteger();
    	return bigInt;
    }

    private String bigDecimalToBigInteger(BigDecimal val, DSPBuilderRoundMode rm) {
    	BigInteger bigInt = getBigInteger(val, rm);
    	return bigInt.toString();
    }
    
    public String decimalToBinary(String s, DSPBuilderRoundMode rm, DSPBuilderSaturateMode sm) {
	BigDecimal val = new BigDecimal(s);
	return bigDecimalToBinary(val, rm, sm);
    }
    
    public String decimalToBinary(String s) {
	return decimalToBinary(s, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
    }
    
    public String doubleToBinary(double v, DSPBuilderRoundMode rm, DSPBuilderSaturateMode sm) {
	// new BigDecimal(double) takes the exact binary value, so 0.1 arrives slightly above 0.1 and
	// can round differently from decimalToBinary.
	BigDecimal val = new BigDecimal(v);
	return bigDecimalToBinary(val, rm, sm);
    }
    
    public  String doubleToBinary(double v) {
	return doubleToBinary(v, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
    }
    
    /**
     * Returns the scaled, rounded integer as text with no saturation or wrapping: 1.5 with bwr 4
     * gives '24'.
     */
    public String doubleToBigInteger(double v, DSPBuilderRoundMode rm) {
	BigDecimal val = new BigDecimal(v);
	return bigDecimalToBigInteger(val, rm);
    }
    
    public  String doubleToBigInteger(double v) {
	return doubleToBigInteger(v, DSPBuilderRoundMode.TRUNCATE);
    }
    
    /**
     * For FRAC [4, 4], '0.3' scales to about 4.8, truncates to 4, encodes as '00000100' and
     * decodes to 0.25. The bit string has exactly getWidth characters, so the length-based sign
     * rule matches the width.
     */
    public String quantize(String v, DSPBuilderRoundMode rm, DSPBuilderSaturateMode sm) {
	String temp = doubleToBinary(Double.parseDouble(v), rm, sm);
	return binaryToDecimal(temp);
    }
    
    public  String quantize(String v) {
	return quantize(v, DSPBuilderRoundMode.TRUNCATE, DSPBuilderSaturateMode.WRAP);
    }
    
    /**
     * Takes the first kind in each ordering that equals either argument and returns it if both
     * orderings agree. Otherwise it widens to CXFRAC if either side is complex, else FRAC, so
     * join(UFRAC, INT) gives FRAC. Two SIMULINK arguments yield null.
     */
    public static DSPBuilderPortType join(DSPBuilderPortType t1, DSPBuilderPortType t2) {
	
	DSPBuilderPortType order1 = null;
	DSPBuilderPortType order2 = null;

	for (int i = 0; i < order1Array.length; i++) {
	    DSPBuilderPortType t = order1Array[i];
	    if (t == t1 || t == t2) {
		order1 = t;
		break;
	    }
	}

	for (int i = 0; i < order2Array.length; i++) {
	    DSPBuilderPortType t = order2Array[i];
	    if (t == t1 || t == t2) {
		order2 = t;
		break;
	    }
	}
	
	if (order1 == order2) {
	    return order2;
	} else {
	    if (t1.isComplex() || t2.isComplex()) {
		return DSPBuilderPortType.CXFRAC;
	    } else {
		return DSPBuilderPortType.FRAC;
	    }
	}
    }
    
    /**
     * Scans from the end instead. On disagreement it gives CXUINT only when both sides are
     * complex, else UINT, so meet(UFRAC, INT) gives UINT.
     */
    public static DSPBuilderPortType meet(DSPBuilderPortType t1, DSPBuilderPortType t2) {
	 
	DSPBuilderPortType order1 = null;
	DSPBuilderPortType order2 = null;

	for (int i = order1Array.length-1; i >=0 ; i--) {
	    DSPBuilderPortType t = order1Array[i];
	    if (t == t1 || t == t2) {
		order1 = t;
		break;
	    }
	}

	for (int i = order2Array.length -1;  i >=0; i--) {
	    DSPBuilderPortType t = order2Array[i];
	    if (t == t1 || t == t2) {
		order2 = t;
		break;
	    }
	}
	
	if (order1 == order2) {
	    return order2;
	} else {
	    if (t1.isComplex() && t2.isComplex()) {
		return DSPBuilderPortType.CXUINT;
	    } else {
		return DSPBuilderPortType.UINT;
	    }
	}
    }
}
