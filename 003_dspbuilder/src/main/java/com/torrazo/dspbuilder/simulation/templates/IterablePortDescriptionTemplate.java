/*
 * Describes a family of ports whose count comes from an expression. addPortsToBlock evaluates the
 * count, type, delay, overflow, quantization and floating-point settings once. It then adds one
 * PortDescription per index, labelled from the label template and the index suffix. While the
 * ports are being created, the index is exposed in the symbol table as portIndex, and it is
 * removed afterwards.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.evaluator.Util;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.systemc.OverflowMode;
import com.torrazo.dspbuilder.systemc.QuantizationMode;
import com.torrazo.etc.genericentity.xml.interfaces.InterfaceGroup;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class IterablePortDescriptionTemplate extends PortDescriptionTemplate {
	private String labelTemplate;
	private String numberExp;
	private boolean alpha;

	public IterablePortDescriptionTemplate(String fieldName, String labelTemplate,
			String numberExp, boolean alpha, PortTypeTemplate typeTemplate, ExtendedDirection dir, boolean isSimulinkWire) {
		super(fieldName, typeTemplate,dir, isSimulinkWire);
		this.labelTemplate = labelTemplate;
		this.numberExp = numberExp;
		this.alpha = alpha;
	}

	public void addPortsToBlock(Block block,IMiniEval evaluator, DSPBSymbolTable symbolTable) throws MiniEvalException {
		// The count must evaluate to an integer string, or parseInt throws NumberFormatException;
		// a zero or negative count adds no ports.
		int width = Integer.parseInt(evaluator.evaluate(numberExp,symbolTable));
		DSPBuilderType type = createType(evaluator, symbolTable);
		String interpolatedName = createLabelSuffix(labelTemplate,type);
		boolean needsDelay = isDelayed(evaluator,symbolTable);
		
		// An existing portIndex parameter is refused, since the loop would overwrite it and the
		// final remove would delete it.
		if (symbolTable.contains("portIndex")) {
			throw new MiniEvalException("portIndex is defined as a parameter on a block with iterable ports");
		}
		
		OverflowMode overflowMode = getOverflowMode(evaluator, symbolTable);
		QuantizationMode quantizationMode = getQuantizationMode(evaluator, symbolTable);
		boolean floatingPointOverride = allowFloatingPointOverride(evaluator,symbolTable);
		
		for (int i=0;i<width;i++) {
			// Put the port index into the symbol table
			symbolTable.put("portIndex", i);
			// %portno% receives the suffix, e.g. width 3 with alpha false gives labels ending in
			// 0, 1 and 2; any remaining %name% placeholders are then filled from the block's
			// parameters.
			String label = interpolatedName.replace("%portno%", portSuffix(i, alpha));
			
			// now expand any %xxx% in the evaluated portname
			String portName = Util.interpolate(label,block.getEvaluator(),block.getParamMap());
			
			PortDescription pd = new PortDescription(this,portName,type, isComplex() , floatingPointOverride, needsDelay,i,isSimulinkWire());
			pd.setOverflowMode(overflowMode);
			pd.setQuantizationMode(quantizationMode);
			block.addPort(pd);
			
		}
		
		// Remove the temporary portIndex parameter
		symbolTable.remove("portIndex");
	}

	public static String portSuffix(int i, boolean alpha) {
		// alpha selects InterfaceGroup.letterSequence; otherwise the decimal index is used.
		if (alpha) {
			return InterfaceGroup.letterSequence(i);
		} else
			return Integer.toString(i);
	}

	public boolean isAlpha() {
		return alpha;
	}

	public String getNumberExp() {
		return numberExp;
	}

	
	public String getPrefix() {
		return labelTemplate;
	}

}
