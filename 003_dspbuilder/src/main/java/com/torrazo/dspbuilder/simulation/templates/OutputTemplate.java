/*
 * Interface template for a plain wire output. addInterfacePorts reads the type from the block's
 * mask values and adds one output pin, and getIsStart marks every such block as a start.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class OutputTemplate extends InterfaceTemplate {
	public static final String OUTPUT_BUSTYPE = "wire";

	public OutputTemplate() {
		super(null,null);
	}

	@Override
	protected void addInterfacePorts(IOBlock b, IMiniEval expressionParser,
			DSPBSymbolTable simulinkInputs) throws MiniEvalException {
		DSPBuilderType type = null;
		boolean allowOverride = true;

		// An IllegalArgumentException, including NumberFormatException, still adds the pin, with a
		// null type. Any other failure, such as a non-Number bwl causing ClassCastException,
		// returns without adding a pin. allowOverride stays true unless the flag is present and
		// read.
		try {
			String outType = simulinkInputs.get("BusType");

			int bwl = ((Number) simulinkInputs.getValue("bwl")).intValue();
			int bwr = ((Number) simulinkInputs.getValue("bwr")).intValue();

			type = new DSPBuilderType(bwl, bwr, PortDescription
					.typeFromString(outType));

			if (simulinkInputs.contains("allowFloatingPointOverride"))
				allowOverride = simulinkInputs
						.getBoolean("allowFloatingPointOverride");
		} catch (IllegalArgumentException e) {
			type = null;
		} catch (Exception e) {
			return;
		}

		b.addBusPin(getInterfaceDesc(), type, allowOverride);
	}

	/**
	 * Builds a new description on every call.
	 */
	private InterfaceDescription getInterfaceDesc() {
		return new InterfaceDescription(OUTPUT_BUSTYPE, "",
				ExtendedDirection.OUTPORT);
	}

	public String getBusType() {
		return OUTPUT_BUSTYPE;
	}

	public boolean getIsStart(IOBlock b) {

		return true;
	}

	public void setEntityParameters(Block b, InterfaceBlock ie) {
		//Nothing to do
	}

}
