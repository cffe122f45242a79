/*
 * Supplies a library of named functions for a small string expression evaluator, each computing a
 * string from string arguments on behalf of one simulation Block. The evaluator asks getFunction
 * for a name and gets back one of the function objects held in this instance's fields, then calls
 * its eval with the argument list. Some functions read the bound block: its ports, parameter map,
 * log files, model parameters, clocks and file locations. Others are pure conversions: fixed-point
 * formatting through DSPBuilderType, hex and bit-position strings, exact BigDecimal arithmetic and
 * string helpers. The block field is shared by every function of an instance, while the call
 * counter behind uniqueIdentifier is static and shared by all instances.
 */
package com.torrazo.dspbuilder.evaluator;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.BaseClock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.extensions.ISignalTapNode;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.VhdlTime;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;

/**
 * One instance serves exactly one block; its function objects are created once with the instance
 * and reused for every call, so per-call data lives only in local variables, the static counter
 * being the one exception.
 */
public class DSPBLibrary implements IMiniEvalLibrary {
	/**
	 * The three port-info functions share one implementation and differ only in which kind of port
	 * they look up; getFunction exposes them under the names inPortInfo, outPortInfo and
	 * extraPortInfo.
	 */
	private IMiniEvalFunction inPortInfo  = new PortInfo(ExtendedDirection.INPORT);
	private IMiniEvalFunction outPortInfo = new PortInfo(ExtendedDirection.OUTPORT);
	private IMiniEvalFunction extraPortInfo = new PortInfo(ExtendedDirection.EXTRAPORT);

	/**
	 * Reports one property of a named port of the block: the first argument chooses the property,
	 * the second names the port and an optional third argument of "1" turns a missing port into
	 * the result "0" instead of an error.
	 */
	private class PortInfo implements IMiniEvalFunction {
		private ExtendedDirection dir;
		
		PortInfo(ExtendedDirection dir) {
			this.dir = dir;
		}

		/**
		 * Two or three arguments are accepted; the index constants give each argument's position
		 * in the parameter list.
		 */
		private static final int MAX_PARAMS = 3;
		private static final int MIN_PARAMS = 2;
		private static final int ARG_INFO   = 0;
		private static final int ARG_NAME   = 1;
		private static final int OPTIONAL_ARG_NOERROR	= 2;
		
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("portInfo", MIN_PARAMS, MAX_PARAMS, parameters);
			String info                = parameters.get(ARG_INFO);
			String name                = parameters.get(ARG_NAME);
			// Any direction other than INPORT or OUTPORT falls through to the extra-port lookup.
			AbstractPortDescription port = null;
			if (dir == ExtendedDirection.INPORT)
				port = block.getInPort(name);
			else if (dir == ExtendedDirection.OUTPORT)
				port = block.getOutPort(name);
			else 
				port = block.getExtraPort(name);				
			// The "0" is returned whatever property was asked for, so inPortInfo("width", "x",
			// "1") gives "0" when port x is missing, and so does a "type" query.
			if (port == null) {
				// An optional 3rd argument of "1" suppresses the error for a missing port.
				if (parameters.size() == MAX_PARAMS && parameters.get(OPTIONAL_ARG_NOERROR).equals("1"))
					return "0";
				else
					throw new MiniEvalException(dir + " port '" + name + "' does not exist on block " + block.getName());
			}
			// Property names are compared exactly and case-sensitively, and the first match
			// returns; bwl, bwr, width, vhdltype and isSigned read the port's type directly, while
			// type, BusType and typestring return an empty string for a port whose type is null.
			if (info.equals("bwl")) {
				return Integer.toString(port.getType().getBwl());
			}
			if (info.equals("bwr")) {
				return Integer.toString(port.getType().getBwr());
			}
			// The flag is given as "1" or "0" rather than true or false.
			if (info.equals("isSigned")) {
				return Integer.toString(port.getType().isSigned()?1:0);
			}
			if (info.equals("type")) {
				if (port.getType() != null) 
					return port.getType().getType().toString();
				else
					return "";
			}
			if (info.equals("vhdltype")) {
				return port.getType().getVHDLType();
			}
			if (info.equals("BusType")) {
				if (port.getType() != null) 
					return port.getType().getType().getDisplayName();
				else
					return "";
			}
			if (info.equals("width")) {
				return Integer.toString(port.getType().getWidth());
			}
			if (info.equals("typestring")) {
				return port==null||port.getType()==null ? "" : port.getType().toString();
			}
			// Returns whatever clock name the port reports as inferred for it.
			if (info.equals("clock")) {
				return port.getInferredClock();
			}
			// Any property name not matched above ends here as an evaluator error that carries the
			// parameters.
			throw LibraryUtils.createError("Function 'portInfo' parameter 2 is bwl|bwr|type|vhdltype|width|typestring", parameters);
		}

	}

	/**
	 * Builds a fixed-point type from a type name, integer bits and fractional bits and returns its
	 * total width as a decimal string; exactly three arguments are accepted, and a non-numeric bit
	 * count makes Integer.parseInt throw NumberFormatException rather than an evaluator error.
	 */
	private IMiniEvalFunction typeWidth = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters)
		throws MiniEvalException {
			final int NUMBER_OF_PARAMS  = 3;
			final int ARG_TYPE          = 0;
			final int ARG_BWL           = 1;
			final int ARG_BWR           = 2;
			
			LibraryUtils.checkArgs("typeWidth", NUMBER_OF_PARAMS, parameters);
			String typeString           = parameters.get(ARG_TYPE);
			DSPBuilderPortType type     = PortDescription.typeFromString(typeString);
			int bwl                     = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr                     = Integer.parseInt(parameters.get(ARG_BWR));
			DSPBuilderType returnType   = new DSPBuilderType(bwl, bwr, type);
			return Integer.toString(returnType.getWidth());
		}
		
	};
	
	/**
	 * Bound block read by every block-dependent function; the function fields are initialised
	 * before the constructor body assigns it, which works because they read it only inside eval,
	 * after construction.
	 */
	private Block block;
	
	public DSPBLibrary(Block block) {
		this.block = block;
	}
	
	/**
	 * Converts a decimal value to the bit string of the given fixed-point type: four arguments use
	 * the type's default conversion, six also pass a rounding mode and a saturation mode by name.
	 */
	private IMiniEvalFunction binary    = new IMiniEvalFunction() {
		private static final int MAX_PARAMS            = 6;
		private static final int MIN_PARAMS			   = 4;
		private static final int ARG_VALUE		       = 0;
		private static final int ARG_TYPE              = 1;
		private static final int ARG_BWL               = 2;
		private static final int ARG_BWR               = 3;
		private static final int OPTIONAL_ARG_ROUND_MODE = 4;
		private static final int OPTIONAL_ARG_SAT_MODE   = 5;

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("binary", MIN_PARAMS, MAX_PARAMS, parameters);
			Double value            = Double.parseDouble(parameters.get(ARG_VALUE));
			
			DSPBuilderPortType type = PortDescription.typeFromString(parameters.get(ARG_TYPE));
			
			int bwl                 = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr				    = Integer.parseInt(parameters.get(ARG_BWR));
			DSPBuilderType dspType  = new DSPBuilderType(bwl, bwr, type);

			// The argument check admits four to six arguments, but only exactly four or exactly
			// six are handled; five reaches the final else and is rejected.
			if (parameters.size() == MIN_PARAMS) return dspType.doubleToBinary(value);
			else if (parameters.size() == MAX_PARAMS) {
				String optRoundMode = parameters.get(OPTIONAL_ARG_ROUND_MODE);
				String optSatMode   = parameters.get(OPTIONAL_ARG_SAT_MODE);
				try{
				return  dspType.doubleToBinary(value, DSPBuilderType.DSPBuilderRoundMode.typeFromString(optRoundMode),
							DSPBuilderType.DSPBuilderSaturateMode.typeFromString(optSatMode));
				}
				catch (IllegalArgumentException e) {
					throw new MiniEvalException(e.getMessage());
				}
			} else {
				throw new MiniEvalException("In 'binary' method : illegal number of parameters.");
			}
		}
	};
	
	/**
	 * Parses the first argument as a hexadecimal integer, renders it in base 2 and fits the result
	 * to the requested length, padding with leading zeros when shorter and keeping only the
	 * leftmost characters otherwise.
	 */
	private IMiniEvalFunction hexToBinary    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 2;
		private static final int ARG_VALUE		       = 0;
		private static final int ARG_STRING_LENGTH     = 1;
		private static final int HEX_BASE              = 16;
		private static final int BIN_BASE              = 2;

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("hexToBinary", NUMBER_OF_PARAMS, parameters);
			// A non-numeric length throws NumberFormatException from the Integer constructor,
			// which is not turned into an evaluator error.
			int stringLength		= new Integer(parameters.get(ARG_STRING_LENGTH));

			BigInteger value    = null;
			try {
				value = new BigInteger(parameters.get(ARG_VALUE), HEX_BASE);
			} catch (NumberFormatException e) {
				throw new MiniEvalException("Can't convert "+parameters.get(ARG_VALUE)+" to binary");
			}
		
			StringBuffer result     = new StringBuffer(value.toString(BIN_BASE));
			StringBuffer padding    = new StringBuffer();
			
			// Example: "A" with length 6 renders as "1010", which gets two zeros in front to give
			// "001010"; "1F" with length 3 renders as "11111" and is cut to "111". A result of
			// exactly the requested length takes the else branch, where substring returns it
			// unchanged.
			if (result.length() < stringLength) {
			    // Adds one zero for each character the binary string is short of the requested
			    // length.
			    for (int currLength = result.length(); currLength < stringLength; currLength++) {
				    padding.append('0');
			    }
    			result.insert(0, padding);
    			return result.toString();
			} else { 
			    // Result is longer than requested string length, by definition the value 
			    // will not fit so just do a LSB chop.
			    return result.substring(0, stringLength);
			}
		}
	};
	
	/**
	 * arrayValuesToBinaryPositons(String arrayValues, int binaryStringLength) 
	 *   '{array x 1 2}' 4 -> '0011' (x is ignored as it is a char)
	 */
	private IMiniEvalFunction arrayValuesToBinaryPositons    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 2;
		private static final int ARG_ARRAY		       = 0;
		private static final int ARG_STRING_LENGTH     = 1;

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("arrayValuesToBinaryPositons", NUMBER_OF_PARAMS, parameters);
			int stringLength		= new Integer(parameters.get(ARG_STRING_LENGTH));

			// The first argument is the whole array text, name included, so only the digits in it
			// are used.
			String tmp    = parameters.get(ARG_ARRAY);
				// Every non-digit becomes a space, so "{array x 1 2}" splits into empty strings
				// plus "1" and "2"; minus signs and decimal points are lost too, so "-3" counts as
				// 3 and "1.5" as the positions 1 and 5.
				tmp=tmp.replaceAll("[^0-9]", " "); // array name is passed as well unfortunately
			String[] parts = tmp.split(" ");
			StringBuffer res = new StringBuffer();
			// The result starts as stringLength zeros; position p sets index p-1, and the final
			// reverse puts position 1 at the right end, so {1 2} with length 4 gives "1100" before
			// reversal and "0011" after it.
			for (int i=0;i<stringLength;i++) res.append("0");
			
			for (String s: parts) {
				if (s.length()>0) { 
					// The token holds digits only, but a run too long for an int makes the Integer
					// constructor throw NumberFormatException.
					int pos = new Integer(s);
					// Positions of zero or above the string length are skipped, and a repeated
					// position only sets the same bit again.
					if (pos > stringLength || pos<=0)
						continue; // 0 are also common entries in array binary positions
					res.setCharAt(pos-1, '1');
					
				
				}
					
			}
			return res.reverse().toString();
		}
	};
	
	/**
	 * binaryStringToPolynomial(String binaryString) - returns the polynomial rep of binString 
	 */
	private IMiniEvalFunction binaryStringToPolynomial    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 1;
		private static final int ARG_BINSTRING		       = 0;


		// Maps a bit string to polynomial text: the leftmost of n characters gives exponent n and
		// each later one the next lower exponent, the last character gives a plain x, and "1" is
		// always appended as the constant term. Example: "1011" yields x^{4}+ from the first
		// character, skips the 0, adds x^{2}+ and x+, then 1, giving "x^{4}+x^{2}+x+1". Any
		// character other than '1' counts as a zero bit.
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("arrayValuesToBinaryPositons", NUMBER_OF_PARAMS, parameters);

			String binString    = parameters.get(ARG_BINSTRING);
			StringBuffer res = new StringBuffer();
			
			if (binString.length()<1) throw new MiniEvalException("Binary tap sequence must be longer than 0");
			
			// cur runs from the string length down to 2, so the index length-cur walks from the
			// first character to the second-to-last; the last character is handled separately
			// below.
			for (int cur=binString.length();cur>1;cur--)
				if (binString.charAt(binString.length()-cur)=='1')
					res.append("x^{"+cur+"}+");
			// lowest bit
			if (binString.charAt(binString.length()-1)=='1')
				res.append("x+");
			// lowest exponent =0
			res.append("1");
			
			return res.toString();
		}
	};

		
	/**
	 * Quantises a value to the given fixed-point type and returns the result as produced by
	 * DSPBuilderType.quantize; the value is passed on as the original string rather than being
	 * parsed to a double here.
	 */
	private IMiniEvalFunction quantize    = new IMiniEvalFunction() {
		private static final int MAX_PARAMS            = 6;
		private static final int MIN_PARAMS			   = 4;
		private static final int ARG_VALUE		       = 0;
		private static final int ARG_TYPE              = 1;
		private static final int ARG_BWL               = 2;
		private static final int ARG_BWR               = 3;
		private static final int OPTIONAL_ARG_ROUND_MODE = 4;
		private static final int OPTIONAL_ARG_SAT_MODE   = 5;

		
		public String eval(IMiniEval eval, List<String> parameters)
		throws MiniEvalException {
			LibraryUtils.checkArgs("quantize", MIN_PARAMS, MAX_PARAMS, parameters);
			String value            = parameters.get(ARG_VALUE);
			
			DSPBuilderPortType type = PortDescription.typeFromString(parameters.get(ARG_TYPE));
			
			int bwl                 = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr				    = Integer.parseInt(parameters.get(ARG_BWR));
			DSPBuilderType dspType  = new DSPBuilderType(bwl, bwr, type);

			// Four arguments use the default quantisation, five supply only a rounding mode with
			// WRAP saturation, and six supply both modes by name.
			if (parameters.size() == MIN_PARAMS) return dspType.quantize(value);
			else if (parameters.size() == 5) { // No sat mode
				String optRoundMode = parameters.get(OPTIONAL_ARG_ROUND_MODE);
				try{
				return  dspType.quantize(value, DSPBuilderType.DSPBuilderRoundMode.typeFromString(optRoundMode), DSPBuilderType.DSPBuilderSaturateMode.WRAP);
				}
				catch (IllegalArgumentException e) {
					throw new MiniEvalException("In 'quantize function' in DSPBLibrary : " + e.getMessage());
				}
			}
			else if (parameters.size() == MAX_PARAMS) {
				String optRoundMode = parameters.get(OPTIONAL_ARG_ROUND_MODE);
				String optSatMode   = parameters.get(OPTIONAL_ARG_SAT_MODE);
				try{
				return  dspType.quantize(value, DSPBuilderType.DSPBuilderRoundMode.typeFromString(optRoundMode),
						DSPBuilderType.DSPBuilderSaturateMode.typeFromString(optSatMode));
				}
				catch (IllegalArgumentException e) {
					throw new MiniEvalException("In 'quantize function' in DSPBLibrary : " + e.getMessage());
				}
			} else {
				throw new MiniEvalException("In 'quantize' method : illegal number of parameters.");
			}
		}
	};
	
	/**
	 * Converts the value to the bit string of the given type and then reads those bits back as an
	 * unsigned decimal, so a bit pattern a signed type would show as negative comes back as a
	 * non-negative number; a non-numeric value makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private IMiniEvalFunction unsignedQuantize = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS  = 4;
		private static final int ARG_VALUE		   = 0;
		private static final int ARG_TYPE          = 1;
		private static final int ARG_BWL           = 2;
		private static final int ARG_BWR           = 3;


		public String eval(IMiniEval eval, List<String> parameters)
		throws MiniEvalException {
			LibraryUtils.checkArgs("unsignedQuantize", NUMBER_OF_PARAMS, parameters);
			String value            = parameters.get(ARG_VALUE);
			
			
			DSPBuilderPortType type = PortDescription.typeFromString(parameters.get(ARG_TYPE));
			
			int bwl                 = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr				    = Integer.parseInt(parameters.get(ARG_BWR));
			DSPBuilderType dspType  = new DSPBuilderType(bwl, bwr, type);
			return dspType.binaryToUnsignedDecimal(dspType.doubleToBinary(Double.parseDouble(value)));
		}
	};
	
	/**
	 * Returns 2 raised to an integer exponent as an exact decimal string, for example 10 gives
	 * "1024"; the base has scale 0, so the result is printed as plain digits, and BigDecimal.pow
	 * throws ArithmeticException for a negative exponent.
	 */
	private IMiniEvalFunction pow2    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 1;
		private static final int ARG_EXPONENT		       = 0;


		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("pow2", NUMBER_OF_PARAMS, parameters);
			int value            = Integer.parseInt(parameters.get(ARG_EXPONENT));
			
			return BigDecimal.valueOf(2).pow(value).toString();

		}
	};
	
	/**
	 * Multiplies two decimal strings exactly with BigDecimal, so no binary rounding occurs; the
	 * product's scale is the sum of the operand scales, so "1.5" times "2.25" gives "3.375" and
	 * "1.50" times "2" gives "3.00".
	 */
	private IMiniEvalFunction fpMultiply    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 2;
		private static final int ARG_MULTIPLIER		   = 0;
		private static final int ARG_MULTIPLICAND      = 1;


		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("fpMultiply", NUMBER_OF_PARAMS, parameters);
			BigDecimal result    = new BigDecimal(parameters.get(ARG_MULTIPLIER));

			BigDecimal multiplicand = new BigDecimal(parameters.get(ARG_MULTIPLICAND));
			
			result = result.multiply(multiplicand);
			
			return result.toString();
		}
	};
	
	/**
	 * Compares two decimal strings by numeric value, ignoring scale, and returns "-1", "0" or "1";
	 * "2.0" against "2" gives "0".
	 */
	private IMiniEvalFunction fpCompare    = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS      = 2;
		private static final int ARG_LHS		       = 0;
		private static final int ARG_RHS      = 1;


		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("fpCompare", NUMBER_OF_PARAMS, parameters);
			BigDecimal lhs    = new BigDecimal(parameters.get(ARG_LHS));

			BigDecimal rhs = new BigDecimal(parameters.get(ARG_RHS));
			
			return Integer.toString(lhs.compareTo(rhs));
		}
	};
	
	/**
	 * Produces the display label for a port type; "Single Bit" is answered before any type
	 * parsing, and an unknown type name becomes an evaluator error.
	 */
	private IMiniEvalFunction portDisplay    = new IMiniEvalFunction() {
		private static final int MIN_PARAMS                = 3;
		private static final int MAX_PARAMS                = 4;
		private static final int ARG_TYPE          		   = 0;
		private static final int ARG_BWL          		   = 1;
		private static final int ARG_BWR          		   = 2;
		private static final int OPTIONAL_DISPLAY_RANGE_FROM  = 3;

		
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("portDisplay", MIN_PARAMS, MAX_PARAMS, parameters);
			
			String type = parameters.get(ARG_TYPE);
			
			if (type.equals("Single Bit")) {
				return "bit"; // Single bit signals all to VHDL must currently be VHDL Bits.
			}
			
			DSPBuilderPortType portType;
			try {
				portType = PortDescription.typeFromString(type);
			} catch (IllegalArgumentException e) {
				throw new MiniEvalException ("Can't construct type from "+type);
			}
			
			int bwl = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr = Integer.parseInt(parameters.get(ARG_BWR));

	        // With the optional fourth argument, integer types get a bit range instead of a label:
	        // bwl 8 from 0 gives "(7:0)", and bwl 8 from 4 gives "(11:4)". Other types ignore the
	        // fourth argument and get the normal label.
	        if(parameters.size() == MAX_PARAMS) {
	            if (portType != DSPBuilderType.DSPBuilderPortType.INT && portType != DSPBuilderType.DSPBuilderPortType.UINT) // can't play with fract
	                return PortDescription.getLabelString(new DSPBuilderType(bwl, bwr, portType));
			    int rangeFrom = Integer.parseInt(parameters.get(OPTIONAL_DISPLAY_RANGE_FROM));
			    return "("+(rangeFrom+bwl-1)+":"+rangeFrom+")";
	        }
			return PortDescription.getLabelString(new DSPBuilderType(bwl, bwr, portType));

		}
	};
	
	/**
	 * Asks the model for the file assigned to this block under the given file name and returns its
	 * absolute path; saltFile returns only the bare name of the same file.
	 */
	private IMiniEvalFunction absoluteSaltFile = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("absoluteSaltFile", 1, parameters);
			String filename = parameters.get(0);
			return block.getModel().getSaltFileForBlock(filename).getAbsolutePath();
		}
	};
	
	/**
	 * Capture-file counterpart of absoluteSaltFile: returns the absolute path of the file the
	 * model assigns to this block, while captureFile returns only its bare name.
	 */
	private IMiniEvalFunction absoluteCaptureFile = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("absoluteSaltFile", 1, parameters);
			String filename = parameters.get(0);
			return block.getModel().getCaptureFileForBlock(filename).getAbsolutePath();
		}
	};
	
	/**
	 * An unsaved model, whose file name is empty, yields an empty string and no path is built;
	 * otherwise MdlXml derives the simulation data file from the model file.
	 */
	private IMiniEvalFunction absoluteSimDataFile = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("absoluteSimDataFile", 0, parameters);
			if(block.getModel().getFilename().length() == 0)
				return "";
			File modelFile  = new File(block.getModel().getFilename());
			File simDataFile = MdlXml.getSIMDATAFile(modelFile);
			
			return simDataFile.getAbsolutePath();
		}
	};
	
        /**
         * Returns "1" when no other block in the model that has a signal tap extension shares this
         * block's tap id and "0" as soon as one does; the block itself is skipped by reference,
         * and no argument count is checked.
         */
        private IMiniEvalFunction uniqueSignalTapId         = new IMiniEvalFunction() {
                public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
                        List<Block> blocks = block.getModel().getAllBlocksWithExtension(ISignalTapNode.class);
                        int blockId        = block.getExtension(ISignalTapNode.class).getId();
                        
                        for (Block b : blocks) {
                                if (b == block) 
                                        continue;
                                if (blockId == b.getExtension(ISignalTapNode.class).getId()) {
                                        return "0";
                                }
                        }
                        return "1";
                }
        };
	
	/**
	 * Returns the block's name, or an empty string when it has none.
	 */
	private IMiniEvalFunction simulinkPath  = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("simulinkPath", 0, parameters);
			return block.getName() == null ? "" : block.getName(); 
		}
	};

	private IMiniEvalFunction saltFile  = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("saltFile", 1, parameters);
			String filename = parameters.get(0);
			return block.getModel().getSaltFileForBlock(filename).getName();
		}
	};

	private IMiniEvalFunction captureFile  = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("captureFile", 1, parameters);
			String filename = parameters.get(0);
			return block.getModel().getCaptureFileForBlock(filename).getName();
		}
	};

	/**
	 * Only the exact string "1" maps to "TRUE"; anything else, such as "1.0", " 1" or "true",
	 * gives "FALSE".
	 */
	private IMiniEvalFunction booleanConv = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("boolean", 1, parameters);
			String value = parameters.get(0);
			return value.equals("1") ? "TRUE" : "FALSE";
		}
	};
	
	/**
	 * Library models and calls whose second argument is not "1" always pass with "1"; otherwise
	 * the first argument must equal the name of one of the model's generated clocks.
	 */
	private IMiniEvalFunction clockExists = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("clockExists", 2, parameters);
			String clockPeriod = parameters.get(0);
			String valueAsString = parameters.get(1);

			if (block.getModel().isLibrary())
				return "1";
			
			if (!valueAsString.equals("1"))
				return "1";
			
			// See if clockPeriod equals the name of any of the defined clocks
			Collection<IClock> clocks = block.getModel().generateClocks();
			for (IClock clock : clocks) {
				if (clock.getName().equals(clockPeriod))
					return "1";
			}
			
			return "0";
		}		
	};

	/**
	 * A missing parameter is an error naming it, while a parameter present with an empty value is
	 * returned as is.
	 */
	private IMiniEvalFunction modelParameter = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("modelParameter", 1, parameters);
			String parameterName = parameters.get(0);
			String parameterValue = block.getModel().getParameter(parameterName);
			if (parameterValue == null) {
				throw new MiniEvalException ("Model Parameter '" + parameterName + "' does not exist.");
			}
			return parameterValue;
		}
	};

	/**
	 * Library models always report "0"; otherwise the model's latency display flag gives "1" or
	 * "0".
	 */
	private IMiniEvalFunction modelLatencyDisplay = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("modelLatencyDisplay", 0, parameters);
			Model model = block.getModel();
			if (model.isLibrary())
				return "0";
			boolean required = model.isLatencyDisplayRequired();
			return required ? "1" : "0";
		}
	};
	

	/**
	 * Returns a clock period in picoseconds as a whole number, using the default period in a
	 * library model, the base clock when the second argument is "1", and otherwise the clock named
	 * by the first argument.
	 */
	private IMiniEvalFunction clockPeriodPs = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("clockPeriodPs", 2, parameters);
			String clockPeriod = parameters.get(0);
			String valueAsString = parameters.get(1);
			if (block.getModel().isLibrary()) {
				VhdlTime vt = new VhdlTime(BaseClock.getDefaultPeriod());
				double timeInPs = vt.getTimeInUnits(VhdlTime.UNIT.ps);
				BigDecimal bd = new BigDecimal(timeInPs);
				BigInteger bi = bd.toBigInteger();
				return bi.toString();
			}
				
			
			try {
				Model model = block.getModel();
				IClock clock;
				if (valueAsString.equals("1"))
					clock = model.getBaseClock();
						
				else
					clock = model.getClockByName(clockPeriod);

				 
				// toBigInteger truncates toward zero rather than rounding, so a 3.3333 ns period,
				// 3333.3 ps, gives "3333".
				double clockPeriodInPs = VhdlTime.UNIT.ps.secondsToUnit(clock.getPeriodDouble());
				BigDecimal bd = new BigDecimal(clockPeriodInPs);
				BigInteger bi = bd.toBigInteger();
				return bi.toString();
				
			} catch (DSPBuilderException e) {
				return "???";
			}
		}
	};
	
	/**
	 * Same clock choice as clockPeriodPs, but returns the period in the clock's own text form; a
	 * library model reports the default period through VhdlTime, and an unresolved clock gives
	 * "???".
	 */
	private IMiniEvalFunction clockVhdlTime = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("clockVhdlTime", 2, parameters);
			String clockPeriod = parameters.get(0);
			String valueAsString = parameters.get(1);
			
			if (block.getModel().isLibrary()) {
				VhdlTime vt = new VhdlTime(BaseClock.getDefaultPeriod());
				return vt.toString();
			}
			try {
				Model model = block.getModel();
				IClock clock;
				if (valueAsString.equals("1"))
					clock = model.getBaseClock();
				else
					clock = model.getClockByName(clockPeriod);

				return clock.getPeriod();
			} catch(DSPBuilderException e) {
				return "???" ;
			}				
		}
	};

	/**
	 * Resolves the base clock when the second argument is "1", otherwise the clock named by the
	 * first argument, and returns its name; there is no library-model shortcut, and a failed
	 * lookup becomes an evaluator error rather than "???".
	 */
	private IMiniEvalFunction resolveClock = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("resolveClock", 2, parameters);
			String clockName     = parameters.get(0);
			String valueAsString = parameters.get(1);

			Model model          = block.getModel();
			try {
			    IClock clock = valueAsString.equals("1") ? model.getBaseClock() : model.getClockByName(clockName);
				return clock.getName();
			} catch (DSPBuilderException e) {
				throw new MiniEvalException(e.getMessage());
			}
		}
	};
	
	/**
	 * Counts the model's clocks that are flagged as default and fails with "0" only when there is
	 * more than one; zero defaults still give "1".
	 */
	private IMiniEvalFunction checkClockValid = new IMiniEvalFunction()
	{
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("checkClockValid", 0, parameters);
			Collection<IClock> clocks = block.getModel().getClocks();
			int count = 0;
			for (IClock clock : clocks) {
				if (clock.isDefault())
					count++;
			}
			// Only one clock may be the default
			if (count > 1)
				return "0";
			return "1";
		}		
	};
	
	/**
	 * Shared by every instance, so identifiers keep counting across blocks and models; it is
	 * incremented before use, so the first call returns "1", and it is never reset here.
	 */
	private static int counter = 0;
	private IMiniEvalFunction uniqueIdentifier = new IMiniEvalFunction()
	{

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("uniqueIdentifier", 0, parameters);
			return Integer.toString(++counter);			
		}
		
	};
	
	/**
	 * Reads the named block parameter and renders it as a list: doubles, in a double array or a
	 * scalar Double, go through the fixed-point type as integer strings, or as bit strings when
	 * the format is BINARY, and other objects through toString. Values are joined with commas for
	 * MATLAB or single spaces for VELOCITY, so three values a, b, c give "[a,b,c]" or "a b c".
	 */
	private IMiniEvalFunction matlabArrayToBigIntString = new IMiniEvalFunction()
	{
		private static final int MIN_NUMBER_OF_PARAMS = 4;
		private static final int MAX_NUMBER_OF_PARAMS = 6;
		private static final int ARG_VALUE		   = 0;
		private static final int ARG_TYPE          = 1;
		private static final int ARG_BWL           = 2;
		private static final int ARG_BWR           = 3;
		private static final int ARG_FORMAT        = 4;
		private static final int ARG_TARGET        = 5;

		// Rebuilds the fixed-point type from the parameters on every call, so it runs again for
		// each array element.
		private String getValueString(List<String> parameters, double value, OutputFormat format) 
		{
			DSPBuilderPortType type = PortDescription.typeFromString(parameters.get(ARG_TYPE));
			int bwl = Integer.parseInt(parameters.get(ARG_BWL));
			int bwr = Integer.parseInt(parameters.get(ARG_BWR));
			DSPBuilderType dspType  = new DSPBuilderType(bwl, bwr, type);
			
			if (format == OutputFormat.BINARY)
				return dspType.doubleToBinary(value);
			return dspType.doubleToBigInteger(value);
		}
		
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("matlabArrayToBigIntString", MIN_NUMBER_OF_PARAMS, MAX_NUMBER_OF_PARAMS, parameters);
			OutputFormat format = OutputFormat.INTEGER;
			// Format and target are parsed with valueOf, so they must be the exact uppercase
			// constant names, and any other text throws IllegalArgumentException; this happens
			// before the empty-name check below.
			if (parameters.size() > ARG_FORMAT)
				format = DSPBLibrary.OutputFormat.valueOf(parameters.get(ARG_FORMAT));
			
			OutputTarget target = OutputTarget.MATLAB;
			if (parameters.size() == MAX_NUMBER_OF_PARAMS)
				target = OutputTarget.valueOf(parameters.get(ARG_TARGET));
			
			// An empty parameter name gives "[]" whatever target was requested.
			if (parameters.get(ARG_VALUE).equals(""))
				return "[]";
			
			Object obj = block.getParamMap().getValue(parameters.get(ARG_VALUE));
			if (obj == null)
				throw LibraryUtils.createError("Attempt to index into empty array ", parameters);
			StringBuilder sb = new StringBuilder();
			String s = ",";
			if(target == OutputTarget.VELOCITY)
				s = " ";
			
			// Only double arrays among the primitive arrays are converted; an object array has
			// each element's toString joined unchanged.
			if (obj.getClass().isArray()) {
				if (obj.getClass().getComponentType().isPrimitive()) {
					if (obj instanceof double[]) {
						double[] duba = (double[])obj;
						for (double d : duba) {
							sb.append(getValueString(parameters, d, format));
							sb.append(s);
						}
						// Removes the trailing separator; an empty array leaves the builder empty,
						// which gives "[]" for MATLAB and "" for VELOCITY.
						if (sb.length() > 0)
							sb.deleteCharAt(sb.length() - 1); // Remove final separator
					} else {
						throw LibraryUtils.createError("Can't convert non-double primitive arrays", parameters);
					}
				} else {
					Object []oba = (Object[])obj;
					for (Object o : oba) {
						sb.append(o.toString());
						sb.append(s);
					}
					if (sb.length() > 0)
						sb.deleteCharAt(sb.length() - 1); // Remove final separator
				}
			} else {
				if (obj instanceof Double)
					sb.append(getValueString(parameters, (Double)obj, format));
				else 
					sb.append(obj.toString());
			}
			// Only the MATLAB target wraps the list in square brackets.
			if (target == OutputTarget.MATLAB)
				return "[" + sb.toString() + "]";

			return sb.toString();
		}
		
	};
	
	private IMiniEvalFunction indexIntoSpaceSeparatedString = new IMiniEvalFunction()
	{
		private static final int NUMBER_OF_PARAMS = 2;
		private static final int ARG_STRING       = 0;
		private static final int ARG_INDEX        = 1;
		
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("indexIntoSpaceSeparatedString", NUMBER_OF_PARAMS, parameters);

			// Splits on single spaces, so consecutive spaces produce empty tokens that still count
			// as positions: "a  b" at index 2 gives "b". An index outside the tokens throws
			// ArrayIndexOutOfBoundsException.
			int index = Integer.parseInt(parameters.get(ARG_INDEX));
			String tmp = parameters.get(ARG_STRING);
			
			String[] tokens = tmp.split(" ");
			return tokens[index];
		}
		
	};

	private IMiniEvalFunction lookup = new LookupFunction();
	
	/**
	 * Both enums are parsed with valueOf, so only their constant names matter to the parsing.
	 */
	enum OutputFormat {
	    INTEGER("INTEGER"),
	    BINARY("BINARY");
	    OutputFormat(String name) {
		this.name = name;
	    }
	    String name;
	}
	
	enum OutputTarget {
	    MATLAB("MATLAB"),
	    VELOCITY("VELOCITY");
	    OutputTarget(String name) {
		this.name = name;
	    }
	    String name;
	}

	/**
	 * Looks up the named block parameter and returns one element by zero-based index, rejecting a
	 * non-numeric index and any index outside the value.
	 */
	private IMiniEvalFunction indexInto = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("indexInto", 2, parameters);
			
			Object obj = block.getParamMap().getValue(parameters.get(0));
			if (obj == null)
				throw LibraryUtils.createError("Attempt to index into empty array", parameters);
			int arg2 = 0;
			try {
				arg2 = Integer.parseInt(parameters.get(1));
			} catch (NumberFormatException e) {
				throw LibraryUtils.createError("Index is not a number", parameters);
			}
			if (obj.getClass().isArray()) {
				if (obj.getClass().getComponentType().isPrimitive()) {
					// A double element is printed with Double.toString, so a stored 3 comes back
					// as "3.0".
					if (obj instanceof double[]) {
						double[] duba = (double[])obj;
						if (arg2 >= 0 && arg2 < duba.length)
						return Double.toString(duba[arg2]);
						else
							throw LibraryUtils.createError("Attempting to index outside an array", parameters);
					} else {
						throw LibraryUtils.createError("Can't index into non-double primitive arrays", parameters);
					}
				} else {
					Object []oba = (Object[])obj;
					if (arg2 >= 0 && arg2 < oba.length)
						return oba[arg2].toString();
					else
						throw LibraryUtils.createError("Attempting to index outside an array", parameters);
				}
			} else {
				// A scalar value can only be indexed at 0
				if (arg2 == 0)
					return obj.toString();
				else
					throw LibraryUtils.createError("Attempting to index outside an array", parameters);
			}
		}

	};

	/**
	 * Returns "0" only for "Inferred" and "Single Bit", and "1" for every other name, including
	 * unknown ones.
	 */
	private IMiniEvalFunction enableBwl = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("enableBwl", 1, parameters);
			String arg1 = parameters.get(0);
			if (arg1.equals("Inferred"))
				return "0";
			if (arg1.equals("Single Bit"))
				return "0";
			return "1";
		}
		
	};
	
	/**
	 * Returns "1" only for the two fractional type names.
	 */
	private IMiniEvalFunction enableBwr = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("enableBwr", 1, parameters);
			String arg1 = parameters.get(0);
			
			if (arg1.equals("Signed Fractional") ||
				arg1.equals("Unsigned Fractional"))
				return "1";
			return "0";
		}
		
	};
	
	/**
	 * "Single Bit" is counted as unsigned along with the two unsigned type names.
	 */
	private IMiniEvalFunction isUnsigned = new IMiniEvalFunction() {
		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("isUnsigned", 1, parameters);
			String arg1 = parameters.get(0);
			
			if (arg1.equals("Unsigned Integer"))
				return "1";
			if (arg1.equals("Unsigned Fractional"))
				return "1";
                        if (arg1.equals("Single Bit"))
                                return "1";
			return "0";
		}
	};

	/**
	 * Rewrites a condition into HDL text by plain character replacement: every 0 and 1 becomes a
	 * word and each operator character becomes a keyword.
	 */
	private IMiniEvalFunction ifBlockExpressionToHDL  = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS = 1;
		private static final int ARG_VALUE        = 0;

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException
		{
			LibraryUtils.checkArgs("ifBlockExpressionToHDL", NUMBER_OF_PARAMS, parameters);
			String ifString = parameters.get(ARG_VALUE);
			
			
			// Digits are replaced first, and none of the inserted words contain digits or operator
			// characters, so nothing is rewritten twice; "a&1" becomes "a and one", and "10"
			// becomes "onezero".
			ifString = ifString.replace("0", "zero").replace("1", "one").replace("|", " or ").
					   replace("&", " and ").replace("$", " xor ").replace("~", " /= ");
			
			return ifString;
		}
	};

	/**
	 * Trims both strings and compares them ignoring case, returning "0" when equal and "1"
	 * otherwise, never the sign of the difference; " Abc" and "abc " give "0".
	 */
	private IMiniEvalFunction stricmp = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS = 2;
		private static final int ARG_STRING1      = 0;
		private static final int ARG_STRING2      = 1;
		
		@Override
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("stricmp", NUMBER_OF_PARAMS, parameters);
			String arg1 = parameters.get(ARG_STRING1).trim();
			String arg2 = parameters.get(ARG_STRING2).trim();
			return arg1.compareToIgnoreCase(arg2) == 0 ? "0" : "1";
		}		
	};

	/**
	 * Returns the character at an index of the trimmed string, or the trimmed default when the
	 * index is past the end: ("hello", 1, "x") gives "e" and ("hi", 5, "x") gives "x". A negative
	 * index makes charAt throw StringIndexOutOfBoundsException.
	 */
	private IMiniEvalFunction character = new IMiniEvalFunction() {
		private static final int NUMBER_OF_PARAMS = 3;
		private static final int ARG_STRING       = 0;
		private static final int ARG_INDEX        = 1;
		private static final int ARG_DEFAULT      = 2;
		
		@Override
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("character", NUMBER_OF_PARAMS, parameters);
			
			String arg1 = parameters.get(ARG_STRING).trim();
			int index   = Integer.parseInt(parameters.get(ARG_INDEX));
			String dflt = parameters.get(ARG_DEFAULT).trim();
			
			return arg1.length() > index ? String.valueOf(arg1.charAt(index)) : dflt;
		}
		
	};
	
	private IMiniEvalFunction logFile = new IMiniEvalFunction(){

		public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
			LibraryUtils.checkArgs("logFile", 0, parameters);
			// A single name is returned bare; no names give an empty string, and two or more are
			// each followed by a comma, so "a" and "b" give "a,b,".
			List<String> logFileNames = block.getLogFileNames();
			if (logFileNames.size() == 1)
				return logFileNames.get(0); // Just get the single Log File
			StringBuilder sb = new StringBuilder();
			for (String s : logFileNames) {
				sb.append(s);
				sb.append(',');
			}
			return sb.toString();
		}
		
	};
	
	/**
	 * Replaces every match of a Java regular expression; in the replacement, $ and backslash have
	 * their regex meanings, and an invalid pattern throws PatternSyntaxException rather than an
	 * evaluator error.
	 */
	private IMiniEvalFunction regexpReplace = new IMiniEvalFunction() {
		private static final int NUMBER_OF_ARGS = 3;
		private static final int ARG_STRING     = 0;
		private static final int ARG_PATTERN    = 1;
		private static final int ARG_REPLACE    = 2;
		@Override
		public String eval(IMiniEval eval, List<String> parameters)
				throws MiniEvalException {
			LibraryUtils.checkArgs("regexpReplace", NUMBER_OF_ARGS, parameters);
			String str     = parameters.get(ARG_STRING);
			String pattern = parameters.get(ARG_PATTERN);
			String replace = parameters.get(ARG_REPLACE);
			return str.replaceAll(pattern, replace);
		}
		
	};
	
	/**
	 * Matches the requested name exactly and case-sensitively and returns the shared function
	 * object, not a new one; some public names differ from the field names, such as "boolean",
	 * which maps to booleanConv.
	 */
	public IMiniEvalFunction getFunction(String functionName) {
		if (functionName.equals("inPortInfo"))
			return inPortInfo;
		if (functionName.equals("outPortInfo"))
			return outPortInfo;
		if (functionName.equals("extraPortInfo"))
			return extraPortInfo;
		if (functionName.equals("portDisplay"))
			return portDisplay;
		if (functionName.equals("typeWidth"))
			return typeWidth;
		if (functionName.equals("binary"))
			return binary;
        if (functionName.equals("hexToBinary"))
            return hexToBinary;
        if (functionName.equals("simulinkPath"))
        	return simulinkPath;
        if (functionName.equals("saltFile"))
        	return saltFile;
        if (functionName.equals("absoluteSaltFile"))
        	return absoluteSaltFile;
        if (functionName.equals("boolean"))
        	return booleanConv;
        if (functionName.equals("clockExists"))
        	return clockExists;
        if (functionName.equals("absoluteSimDataFile"))
        	return absoluteSimDataFile;
        if (functionName.equals("modelParameter"))
        	return modelParameter;
        if (functionName.equals("quantize"))
            return quantize;
        if (functionName.equals("unsignedQuantize"))
            return unsignedQuantize;
        if (functionName.equals("pow2"))
            return pow2;
        if (functionName.equals("fpMultiply"))
            return fpMultiply;
        if (functionName.equals("fpCompare"))
            return fpCompare;
        if (functionName.equals("indexInto"))
            return indexInto;
        if (functionName.equals("enableBwl"))
            return enableBwl;
        if (functionName.equals("enableBwr"))
            return enableBwr;
        if (functionName.equals("isUnsigned"))
            return isUnsigned;
    	if (functionName.equals("matlabArrayToBigIntString"))
    		return matlabArrayToBigIntString;
    	if (functionName.equals("captureFile"))
        	return captureFile;
    	if (functionName.equals("clockVhdlTime"))
    		return clockVhdlTime;
    	if (functionName.equals("checkClockValid"))
    		return checkClockValid;
    	if (functionName.equals("absoluteCaptureFile"))
    		return absoluteCaptureFile;
        if (functionName.equals("uniqueIdentifier"))
        	return uniqueIdentifier;
        if (functionName.equals("ifBlockExpressionToHDL"))
        	return ifBlockExpressionToHDL;
        if (functionName.equals("uniqueSignalTapId"))
                return uniqueSignalTapId;
        if (functionName.equals("lookup"))
        	return lookup;
        if (functionName.equals("indexIntoSpaceSeparatedString"))
        	return indexIntoSpaceSeparatedString;  
        if (functionName.equals("arrayValuesToBinaryPositons"))
        	return arrayValuesToBinaryPositons; 
        if (functionName.equals("resolveClock"))
            return resolveClock;
        if (functionName.equals("clockPeriodPs"))
            return clockPeriodPs;
        if (functionName.equals("stricmp"))
        	return stricmp;
        if (functionName.equals("character"))
        	return character;
        if (functionName.equals("binaryStringToPolynomial"))
        	return binaryStringToPolynomial; 
        if (functionName.equals("modelLatencyDisplay"))
        	return modelLatencyDisplay;
        if (functionName.equals("logFile"))
        	return logFile;
        if (functionName.equals("regexpReplace"))
        	return regexpReplace;
                               
		// Any name not listed above gives null.
		return null;
	}

}
