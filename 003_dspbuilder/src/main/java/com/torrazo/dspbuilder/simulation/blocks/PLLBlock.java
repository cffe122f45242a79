/*
 * Builds one Clock per PLL output, named after the last segment of the block's path, with
 * multiply, divide and export values read from bracketed comma lists. registerPLL passes each
 * generated clock to the model as a preliminary clock and treats the base-clock flag as set when
 * it equals "on"; the parameterless generateClocks reads the same values from the block parameters
 * and treats it as set when it equals "1".
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.BaseClock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Clock;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.IClockBlock;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

import java.util.ArrayList;
import java.util.Collection;

public class PLLBlock extends Block implements IClockBlock {

	public PLLBlock(AbstractBlockTemplate abstractBlockTemplate, String name) {
		super(abstractBlockTemplate, name);
		this.addExtension(IClockBlock.class, this);
	}

	public void registerPLL(String clockMult, String clockDivide, String numClocks, String inputClock, String useBaseClock, String exportClock) {
		Model model = getModel();
		for (IClock clock : generateClocks(clockMult, clockDivide, numClocks, inputClock, useBaseClock.equals("on"), exportClock)) {
			model.registerPreliminaryClock(clock);
		}
	}

	public Collection<IClock> generateClocks(String clockMult, String clockDivide, String numClocks, String inputClock, boolean useBaseClock, String exportClock) {
		Collection<IClock> result = new ArrayList<IClock>();

		String pllName = getName();
		// Keeps the text after the last '/', e.g. "top/sub/pll1" gives "pll1"; with no slash,
		// lastIndexOf returns -1 and the whole name is kept.
		pllName = pllName.substring(pllName.lastIndexOf('/') + 1);

		// numClocks must be a decimal integer; otherwise parseInt throws NumberFormatException.
		int numOutputClocks = Integer.parseInt(numClocks);

		String mult = clockMult;
		String div = clockDivide;
		String export = exportClock;

		int[] multList = getMultDivValues(numOutputClocks, mult);
		int[] divList = getMultDivValues(numOutputClocks, div);
		int[] exportList = getMultDivValues(numOutputClocks, export);

		// When the base clock is used, derived-from stays null; otherwise every output, not just
		// the first, is derived from inputClock, since this value is never changed in the loop.
		String lastClockName = null;
		if (!useBaseClock) {
			lastClockName = inputClock;
		}

		for (int clockNumber = 0; clockNumber < numOutputClocks; clockNumber++) {
			String pllOutPortName = "clk" + Integer.toString(clockNumber);

			// For example output 2 of "pll1" is named "pll1_clk2" and its reset "pll1_aclr2".
			Clock clock = new Clock(pllName + "_" + pllOutPortName, getModel(), this);
			clock.setNumerator(multList[clockNumber]);
			clock.setDenominator(divList[clockNumber]);
			clock.setDerivedFromClock(lastClockName);
			clock.setResetName(pllName + "_aclr" + Integer.toString(clockNumber));

			clock.setPllName(pllName);
			clock.setPllOuputPortName(pllOutPortName);

			// Any nonzero export entry, including a defaulted 1, marks the clock exported.
			boolean exported = exportList[clockNumber] != 0;
			clock.setExported(exported);
			// Reset and simulation start settings are the defaults of a freshly created BaseClock.
			clock.setResetLatency((new BaseClock()).getResetLatency());
			clock.setResetRegisterCascadeDepth((new BaseClock()).getResetRegisterCascadeDepth());
			clock.setSimulationStartCycle((new BaseClock()).getSimulationStartCycle());

			result.add(clock);
		}

		return result;
	}

	@Override
	public Collection<IClock> generateClocks() {
		DSPBSymbolTable params = this.getParamMap();
		return this.generateClocks(params.get("clock_mult"), params.get("clock_divide"), params.get("num_clocks"), params.get("input_clock"), 
				params.get("use_base_clock").equals("1") , params.get("clock_export"));
	}

	/**
	 * Parses the text between the first '[' and the last ']' as comma-separated integers; missing
	 * or non-numeric entries become 1, e.g. 3 outputs and "[2, x]" give {2, 1, 1}, and text
	 * without brackets gives all 1s.
	 */
	private int[] getMultDivValues(int numOutputClocks, String multList) {
		int firstIndex = multList.lastIndexOf(']');
		int secondIndex = multList.indexOf('[');
		
		if (firstIndex == -1 || firstIndex <= secondIndex)
			multList = "";
		else
			multList = multList.substring(secondIndex + 1, firstIndex);
		
		String[] values = multList.split(",");

		int[] ret = new int[numOutputClocks];
		for (int i = 0; i < numOutputClocks; i++) {
			int numValue;
			try {
				numValue = Integer.parseInt(values[i].trim());
			} catch (NumberFormatException e) {
				numValue = 1;
			} catch (IndexOutOfBoundsException e) {
				numValue = 1;
			}
			ret[i] = numValue;
		}
		return ret;
	}
}
