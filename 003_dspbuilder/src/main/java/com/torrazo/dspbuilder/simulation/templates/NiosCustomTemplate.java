/*
 * Defines an interface template for a custom-instruction bus with two inputs and one output.
 * addInterfacePorts adds all three pins to the block that defines the bus, each with the same
 * 32-bit integer type. setEntityParameters writes fixed values into the interface entity.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class NiosCustomTemplate extends InterfaceTemplate {
	
	public static final String NIOS_BUSTYPE = "nios_custom_instruction";

	public NiosCustomTemplate() {
		super("clock", "SpecifyClock");
	}

	/**
	 * Each constant's InterfaceDescription pairs the constant's own name (dataa, datab, result)
	 * with the source name and direction given here, and is built once per constant.
	 */
	enum NiosCustomPorts {
		dataa("DataA",ExtendedDirection.INPORT), datab("DataB",ExtendedDirection.INPORT), result("Result", ExtendedDirection.OUTPORT);
		
		private InterfaceDescription interfaceDesc;

		private NiosCustomPorts(String sourceName, ExtendedDirection dir) {
			interfaceDesc = new InterfaceDescription(toString(), sourceName, dir);
		}
		
		protected
		InterfaceDescription getInterfaceDesc() {
			return interfaceDesc;
		}
	}
	
	@Override
	protected void addInterfacePorts(IOBlock busDefiningBlock,
			IMiniEval expressionParser, DSPBSymbolTable sourceMDLSymbolTable)
			throws MiniEvalException {
				
		// The type does not depend on the symbol table or parser, and one type object is shared by
		// all three pins.
		DSPBuilderType type = DSPBuilderType.valueOf("INT[32,0]");
		
		busDefiningBlock.addBusPin(NiosCustomPorts.dataa.getInterfaceDesc(), type, false);
		busDefiningBlock.addBusPin(NiosCustomPorts.datab.getInterfaceDesc(), type, false);
		busDefiningBlock.addBusPin(NiosCustomPorts.result.getInterfaceDesc(), type, false);
		
	}

	public String getBusType() {
		return NIOS_BUSTYPE;
	}


	/**
	 * Never a start block, whatever block is passed.
	 */
	public boolean getIsStart(IOBlock b) {
		return false;
	}

	/**
	 * The values are the same for every block; b is not read.
	 */
	public void setEntityParameters(Block b, InterfaceBlock ie)
			throws DSPBuilderException {
		ie.addParameter("CIName", "MyCustom");
		ie.addParameter("clockCycleType", "COMBINATORIAL");
		
	}

	

}
