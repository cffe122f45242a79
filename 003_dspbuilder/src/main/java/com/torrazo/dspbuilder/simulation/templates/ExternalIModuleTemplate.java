/*
 * Fills in ports for a block backed by an external module. Library models get no ports. Any other
 * block must carry the AvalonSTPFC extension, whose ports are added after its validity check;
 * without that extension a DSPBuilderException is thrown.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.blocks.AvalonSTPFC;
import com.torrazo.dspbuilder.simulation.blocks.ExternalIModuleBlock;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class ExternalIModuleTemplate extends AbstractBlackBoxTemplate {

	public ExternalIModuleTemplate() {
		super();
	}

	public void populatePorts(Block block, IMiniEval eval, DSPBSymbolTable symbolTable)  throws MiniEvalException, DSPBuilderException {
		if (block.getModel().isLibrary())
			return;

		if (block.hasExtension(AvalonSTPFC.class)) {
			ExternalIModuleBlock module = block.getExtension(AvalonSTPFC.class);
			module.isValid(); // Check for warnings
			addPorts(block,null,null,module.getPortsAndConfigureParameters());
		} else
			throw new DSPBuilderException();
	}
}
