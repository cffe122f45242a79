/*
 * Maps port names to pin-assignment values taken from two comma-separated block parameters,
 * pairing them strictly in order. Each name is accepted as an indexed port, a clock or reset port,
 * a generic clock or aclr name, or a model block with a VHDL port extension, and a vector block
 * consumes one value per bit. A missing name, too few values or values left over raise
 * DSPBuilderException.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;
import com.torrazo.dspbuilder.simulation.extensions.IVhdlPortBlock;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinAssignmentBlock extends Block implements IPinAssignments {
	private static final String ASSIGNMENT_NAME = "QuartusIIAssignmentName";
	private static final String ASSIGNMENT_VALUE = "QuartusIIAssignmentValue";

	public PinAssignmentBlock(BlockTemplate blockTemplate, String name) {
		super(blockTemplate, name);
		this.addExtension(IPinAssignments.class, this);
	}

	@Override
	public Map<String, String> getAssignments(Map<String, String> portConnections) throws DSPBuilderException {
		DSPBSymbolTable params = this.getParamMap();

		String qsfName = params.get(ASSIGNMENT_NAME);
		String qsfVal = params.get(ASSIGNMENT_VALUE);

		List<String> list = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so "a,,b" yields two names; values are not trimmed,
		// names are trimmed in the loop below.
		StringTokenizer st = new StringTokenizer(qsfName, ",");
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		List<String> qsfVals = new ArrayList<String>();
		StringTokenizer vals = new StringTokenizer(qsfVal, ",");
		while (vals.hasMoreTokens()) {
			qsfVals.add(vals.nextToken());
		}

		// Non-PLL clocks are found by name and reset name; exported clocks also by name + "_out"
		// and name + "_reset_out", e.g. "c1_out" and "c1_reset_out".
		Map<String, IClock> clockPortNames = new HashMap<String, IClock>();
		Map<String, IClock> clockResetNames = new HashMap<String, IClock>();

		for (IClock clock : getModel().getClocks()) {
			if (!clock.isPllDriven()) {
				clockPortNames.put(clock.getName(), clock);
				clockResetNames.put(clock.getResetName(), clock);
			}
			if (clock.isExported()) {
				clockPortNames.put(clock.getName() + "_out", clock);
				clockResetNames.put(clock.getName() + "_reset_out", clock);
			}
		}
		// A single iterator serves all names, so values are consumed in the order names and vector
		// bits are visited.
		Iterator<String> vhdlPortNames = qsfVals.iterator();
		Map<String, String> returnVal = new HashMap<String, String>();

		for (String name : list) {// name is the dspbuilder port name
			name = name.trim(); // Remove leading and trailing spaces from
								// given name.

			Matcher m = parseIndexedPort(name);
			// A whole-name match such as "data[3]" or "data[ 3 ]" takes one value without any
			// block lookup.
			if (m.matches()) {
				if (vhdlPortNames.hasNext())
					returnVal.put(name, vhdlPortNames.next());
				else {
					throw new DSPBuilderException("Not enough pin assignments.  Unable to match assignment for '" + name + "' referenced in Pin Assignment " + getName());
				}
				continue;
			}

			IClock clock = clockPortNames.get(name);
			if (clock == null)
				clock = clockResetNames.get(name);
			if (clock != null) {
				if (vhdlPortNames.hasNext())
					returnVal.put(name, vhdlPortNames.next());
				else {
					throw new DSPBuilderException("Not enough pin assignments.  Unable to match assignment for '" + name + "' referenced in Pin Assignment " + getName());
				}
				continue;
			}

			// Blocks are looked up by full path: the model name, a slash, then the given name.
			Block currentBlock = getModel().getBlock(getModel().getName() + "/" + name);
			if (currentBlock == null) {
				// Without a block, the name is accepted if it is "clock", "aclr", or a clock name
				// directly followed by either word, e.g. clock "sys" allows "sysclock" and
				// "sysaclr".
				boolean foundIt = false;
				if (name.equals("clock") || name.equals("aclr")) {
					foundIt = true;
				}
				for (IClock techClk : getModel().getClocks()) {
					String cName = techClk.getName().concat("clock");
					String rName = techClk.getName().concat("aclr");
					if (cName.equals(name) || rName.equals(name)) {
						foundIt = true;
						break;
					}
				}
				if (!foundIt)
					throw new DSPBuilderException("Pin Assignment Error: Port " + name + " referenced in Pin Assignment " + getName() + " cannot be found.");
				else {
					if (vhdlPortNames.hasNext())
						returnVal.put(name, vhdlPortNames.next());
					else {
						throw new DSPBuilderException("Not enough pin assignments.  Unable to match assignment for '" + name + "' referenced in Pin Assignment " + getName());
					}
					continue;
				}
			}

			// A block without the VHDL port extension, or of another VHDL type, consumes no value.
			if (currentBlock.hasExtension(IVhdlPortBlock.class)) {
				IVhdlPortBlock portBlock = currentBlock.getExtension(IVhdlPortBlock.class);

				switch (portBlock.getVHDLType()) {
				case STD_LOGIC_VECTOR:
					// A vector of width 4 named "d" consumes four values under keys "d[0]" through
					// "d[3]".
					int width = portBlock.getWidth();
					for (int i = 0; i < width; i++) {
						String vhdlPortName = name + "[" + i + "]";
						if (vhdlPortNames.hasNext())
							returnVal.put(vhdlPortName, vhdlPortNames.next());
						else
							throw new DSPBuilderException("Not enough pin assignments.  Unable to match " + vhdlPortName + " referenced in Pin Assignment " + getName());

					}
					break;
				case STD_LOGIC:
					if (vhdlPortNames.hasNext())
						returnVal.put(name, vhdlPortNames.next());
					else
						throw new DSPBuilderException("Not enough pin assignments.  Unable to match " + name + " referenced in Pin Assignment " + getName());
					break;
				default:
					break;
				}
			}
		}
		// Values left after all names are an error; the message shows only the first unused one.
		if (vhdlPortNames.hasNext()) {
			throw new DSPBuilderException("Not all pin assignments in " + getName() + " matched.  Unused assignments from " + vhdlPortNames.next());
		}

		return returnVal;
	}
	
	/**
	 * Compiles the pattern on each call and returns an unused matcher; callers use matches(), so
	 * the whole name must fit, with group 1 the base name and group 2 the index.
	 */
	protected static Matcher parseIndexedPort(String name) {
		Pattern p = Pattern.compile("(.*)\\[\\s*(\\d+)\\s*\\]");
		return p.matcher(name);
	}

}
