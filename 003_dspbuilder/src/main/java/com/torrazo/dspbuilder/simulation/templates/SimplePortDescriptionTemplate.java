/*
 * Builds at most one port per call from the inherited expressions. The port is added only when an
 * optional condition expression holds, and its name comes from an interpolated label.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.evaluator.Util;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class SimplePortDescriptionTemplate extends PortDescriptionTemplate {
	
	private String label;
	private String conditional;

	public String getConditional() {
		return conditional;
	}

	public void setConditional(String conditional) {
		this.conditional = conditional;
	}

	/**
	 * The first argument becomes the inherited name, while id is what this class keeps as its
	 * label for naming ports.
	 */
	public SimplePortDescriptionTemplate(String label, String id,
			PortTypeTemplate type, ExtendedDirection direction, boolean bForSimulinkWire) {
		super(label, type, direction,bForSimulinkWire);
		this.label = id;
	}


	public void addPortsToBlock(Block block, IMiniEval interp,
			DSPBSymbolTable symTable) throws MiniEvalException {
		// An empty condition means the port is always added; the condition must be non-null
		// because length() is called on it.
		if (conditional.length() == 0 || interp.evaluateBoolean(conditional, symTable) )
		{			
			DSPBuilderType type = createType(interp, symTable);
			// The name is derived from the evaluated type and then has block parameters
			// substituted into it, so the type must be created first.
			String name = createLabelSuffix(label, type);
			name = Util.interpolate(name, block.getEvaluator(),
					block.getParamMap());
			boolean bDelayed = isDelayed(interp, symTable);
			boolean bFPOverride = allowFloatingPointOverride(interp, symTable);
			PortDescription port = new PortDescription(this, name, type,
					isComplex(), bFPOverride, bDelayed, 0,isSimulinkWire());
			port.setOverflowMode(getOverflowMode(interp, symTable));
			port.setQuantizationMode(getQuantizationMode(interp, symTable));
			block.addPort(port);
		}
	}

	

	public String getLabel() {
		return label;
	}
}
