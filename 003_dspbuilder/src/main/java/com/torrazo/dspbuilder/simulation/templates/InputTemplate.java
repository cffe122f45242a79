/*
 * Interface template for input blocks. It passes the clock and SpecifyClock expressions to
 * InterfaceTemplate, reports wire as its bus type, never marks a block as a start and sets no
 * entity parameters. When the symbol table allows it, it adds one input bus pin whose type comes
 * from the block's symbol table.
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

public class InputTemplate extends InterfaceTemplate {

	public InputTemplate() {
		super("clock","SpecifyClock");
	}
	
	@Override
	protected void addInterfacePorts(IOBlock block, IMiniEval eval, DSPBSymbolTable symbolTable) throws MiniEvalException {
		DSPBuilderType type;
		// Defaults to true; only an allowFloatingPointOverride entry in the symbol table changes
		// it.
		boolean floatingPoint = true;
		
		try {
			
			String busType = symbolTable.get("BusType");
			
			// bwl and bwr together with BusType form the pin type; if any lookup or cast fails,
			// the catch returns and no pin is added.
			int bwl = ((Number) symbolTable.getValue("bwl")).intValue();
			int bwr = ((Number) symbolTable.getValue("bwr")).intValue();
			type = new DSPBuilderType(bwl, bwr, PortDescription.typeFromString(busType));
			if (symbolTable.contains("allowFloatingPointOverride")) 
				floatingPoint = symbolTable.getBoolean("allowFloatingPointOverride");
			
		} catch (Exception e) { return; } // Not set
		
		block.addBusPin(getInterfaceDesc(), type, floatingPoint);

	}

	private InterfaceDescription getInterfaceDesc() {
		// The display name is empty rather than null, so needsDrawing reports true for this pin.
		return new InterfaceDescription(INPUT_BUSTYPE, "", ExtendedDirection.INPORT);
	}

	@Override
	public String getBusType() {
		return INPUT_BUSTYPE;
	}
	
	public static final String INPUT_BUSTYPE = "wire";

	@Override
	public boolean getIsStart(IOBlock block) {
		return false;
	};

	@Override
	public void setEntityParameters(Block block, InterfaceBlock b)
			 {
		// Nothing to do
	}

}
