/*
 * Operations that InterfaceTemplate.createInterfaceBlock calls while serialising an interface
 * block: the start flag, entity parameters and bus type. The shared presave command string is what
 * InterfaceTemplate appends to PreSaveFcn callbacks.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;

public interface IInterfaceTemplate {
	public boolean getIsStart(IOBlock block);
	public void setEntityParameters(Block block, InterfaceBlock b) throws DSPBuilderException;
	public String getBusType();
	public static final String PRESAVE_BLOCK_COMMAND = "alt_dspbuilder_internal_presave_block(gcb);";
}
