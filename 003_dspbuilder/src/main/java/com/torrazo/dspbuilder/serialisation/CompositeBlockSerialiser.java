/*
 * Wraps a Simulink subsystem whose contents come from a generator. The constructor fetches the
 * cached simulation block for the subsystem's path, checks the template's placement rules and asks
 * the template to build the concrete serialised block. simplify then swaps this subsystem for that
 * block, mapping each of its ports to the block's port with the same direction and index. A bus
 * subsystem is the exception and is handled by the superclass instead.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.Map;

/**
 * A simulink subsystem that is mapped onto a DSP Builder generator associated
 * with loading the design file
 */
public class CompositeBlockSerialiser extends SystemSerialiser {

	/**
	 * Set in the constructor, which throws rather than leave it null; it is what simplify hands
	 * back in place of this subsystem.
	 */
	private AbstractBlock basicBlock = null;

	public CompositeBlockSerialiser(String name, SystemSerialiser parent,
			SimulinkPath simPath, boolean isTopLevel, String generatorName)
			throws DSPBuilderException, MiniEvalException {
		super(name, simPath);

		Block block = Cache.getBlock(getSimulinkPath().getPath());

		if (block == null) {
			throw new DSPBuilderException("The '" + name
					+ "' block does not appear to have generated correctly.");
		}

		AbstractBlockTemplate template = block.getTemplate();

		template.getAnnotations(block);
		if (template.isTopLevel() == true && isTopLevel == false) {
			throw new DSPBuilderException("The '" + template.getName()
					+ "' block can only appear at the top level of a model");
		}

		// Unique templates are tracked in a model-wide set, so a second subsystem anywhere in the
		// model that uses the same template fails here.
		if (template.isUnique()) {
			if (getModel().getUniqueBlocks().contains(template)) {
				throw new DSPBuilderException("The '" + template.getName()
						+ "' block can only appear once in a model");
			}

			getModel().getUniqueBlocks().add(template);
		}

		basicBlock = template.createSerialisation(block, parent, generatorName);
		if (basicBlock == null) {
			throw new DSPBuilderException("The '"
					+ name
					+ "' block does not appear to have generated correctly.");
		}
	}

	@Override
	public AbstractBlock simplify(Map<SimulinkPort, SimulinkPort> connectionMap)
			throws SimplifyException {
		if (isBusSubsystem()) {
			return super.simplify(connectionMap);
		}

		try {
			for (SimulinkPort p : getSimulinkPorts()) {
				// If the concrete block has no port with a matching direction and index, the whole
				// simplification ends with a SimplifyException.
				connectionMap.put(p, basicBlock.getPortByIndex(p.getDirection(), p.getIndex()));
			}
		} catch (DSPBuilderException e) {
			throw new SimplifyException(e);
		}
		return basicBlock;
	}
}
