/*
 * Builds entity blocks and turns them into library blocks for the Simulink model. createBlock
 * makes an EntityBlock tied to this template. createSerialisation later reads that block's module
 * stub for the entity name and generics, splits the block name into parent path and short name,
 * and creates a LibraryBlock. Port maps are created for the parent path first; then every input
 * and output port is copied into the library block and registered in those maps.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public class EntityBlockTemplate extends BlackBoxBlockTemplate {

	public EntityBlockTemplate() {
		super();
	}

	@Override
	public Block createBlock(String name) throws DSPBuilderException {
		return new EntityBlock(this,name);
	}
	
	public AbstractBlock createSerialisation(Block block, ISimulinkMutableSystem dsb, String builddirectory) throws MiniEvalException, DSPBuilderException  {

		// Only EntityBlock instances are accepted; any other Block fails here with a
		// ClassCastException.
		EntityBlock eblock = (EntityBlock)block;
		
		String entityName = eblock.getModuleStub().getEntityName();
		
		SimulinkPath fullPath = new SimulinkPath(block.getName());
		String abspath = fullPath.getPath();
		String blockName = fullPath.getName();
		
		LibraryBlock b = new LibraryBlock(fullPath);
		b.setDescription(builddirectory);
		b.setName(blockName);
		b.setFullName(fullPath);
		b.setBlockSubType(getIdString());
		
		// Need to set the parameters passed to the vhdl entity
		b.setEntityName(entityName);
		
		b.setParameters(eblock.getModuleStub().getGenerics());

		// Sizes the port maps from the input and output counts; addPorts then fills slots in them,
		// so this call must come first.
		dsb.createPortMapsForBlock(abspath, block.getInPorts().size(), block.getOutPorts().size());
		
		addPorts(dsb, abspath, b, block.getInPorts(), "primitive");
		addPorts(dsb, abspath, b, block.getOutPorts(), "primitive");

		return b;

	}

	private void addPorts(ISimulinkMutableSystem dsb, String abspath, LibraryBlock b,
			List<AbstractPortDescription> ports, String role) {

		// The index restarts at zero on each call, so inputs and outputs are numbered separately,
		// each matching its own direction's map.
		int index = 0;
		for (AbstractPortDescription p : ports) {
			
			ConcreteSimulinkPort inPort = new ConcreteSimulinkPort(b, p.getName(), index, p.getClock(), p.getDirection(), p.getType(), role);
			b.addPort(inPort);
			
			dsb.addPortMapForBlock(abspath, p.getDirection(), index, inPort);
			
			index ++;
		}
		
	}

	@Override
	public String getHelpCommand(String systemRoot,String category) {
		return super.getHelpCommand(systemRoot,category);
	}
	
}
