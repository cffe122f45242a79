/*
 * Marks HDL input blocks as belonging to black-box simulation and refuses to serialise them
 * through the ordinary subsystem path.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.etc.minieval.MiniEvalException;

public class HDLInputTemplate extends BlockTemplate {

	public HDLInputTemplate() {
		super();
	}
	
	public boolean isBlockForBlackBoxSimulation() {
		// We are now part of a Blackbox subsystem
		return true;
	}
	
	@Override
	public AbstractBlock createSerialisation(Block block,
			ISimulinkMutableSystem dsb, String builddirectory)
			throws MiniEvalException, DSPBuilderException {
		
		// This method has no successful path; reaching it is reported as an internal error, since
		// the block flags itself through isBlockForBlackBoxSimulation instead.
		throw new DSPBuilderException("Internal Error : HDL Input block is being serialised as part of a normal subsystem");

	}	
}
