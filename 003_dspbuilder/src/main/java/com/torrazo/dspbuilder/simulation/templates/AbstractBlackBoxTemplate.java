/*
 * Builds the serialised library block for a black-box block, or returns null when the block's
 * "entityName" parameter is empty. The block name and full name come from the block's path, and
 * the subtype comes from the template's id string. The diagram is then told the input and output
 * port counts through createPortMapsForBlock. Only after that does addPorts create each port and
 * register it on both the library block and the diagram.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

public abstract class AbstractBlackBoxTemplate extends BlockTemplate {

	@Override
	public AbstractBlock createSerialisation(final Block block, final ISimulinkMutableSystem diagram, final String label) throws MiniEvalException, DSPBuilderException {
		// get the entityName from the storage fields
		final String entityName = block.getParamMap().get("entityName");

		if (entityName.equals("")) {
			return null;
		}

		final SimulinkPath path = new SimulinkPath(block.getName());
		final String name = path.getName();

		final LibraryBlock lb = new LibraryBlock(path);
		lb.setDescription(label);
		lb.setName(name);
		lb.setFullName(path);
		lb.setBlockSubType(getIdString());
		lb.setEntityName(entityName);

		diagram.createPortMapsForBlock(path.getPath(), block.getInPorts().size(), block.getOutPorts().size());

		addPorts(diagram, path.getPath(), lb, block.getInPorts());
		addPorts(diagram, path.getPath(), lb, block.getOutPorts());

		return lb;
	}

	void addPorts(final ISimulinkMutableSystem diagram, final String path, final LibraryBlock lb, final List<AbstractPortDescription> ports) {
		// The index restarts at 0 on each call, so inputs and outputs are numbered separately.
		// With two inputs and three outputs, the inputs get 0,1 and the outputs get 0,1,2, and the
		// direction passed with each index keeps their diagram map entries apart.
		int index = 0;
		for (final AbstractPortDescription p : ports) {
			final ConcreteSimulinkPort port = Entity.createPort(lb, p.getName(), index, p.getClock(), p.getDirection(), p.getType(), null);
			lb.addPort(port);
			diagram.addPortMapForBlock(path, p.getDirection(), index, port);
			index++;
		}
	}
}
