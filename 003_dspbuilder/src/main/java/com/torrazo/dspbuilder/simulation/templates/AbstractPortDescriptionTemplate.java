/*
 * Describes one port of a block template by its name, direction and whether it is a Simulink wire.
 * Subclasses provide the clock, type, delay, complexity and floating-point override expressions
 * and add the real ports to a Block. The static helpers turn a DSPBuilderType into the bracketed
 * range text that replaces "%type%" in port labels.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.propagation.templates.ExpressionTemplate;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

public abstract class AbstractPortDescriptionTemplate {
	private String name;
	private ExtendedDirection direction;
	private boolean simulinkWire;

	protected static String createLabelSuffix(final String label, final DSPBuilderType type) {
		// Every "%type%" in the label is replaced, and a null type simply removes the placeholder.
		// Example: "out%type%" with an 8-bit non-fractional type gives "out(7:0)".
		return label.replace("%type%", type != null ? getBracketedLabelString(type) : "");
	}

	/**
	 * BIT types give an empty string. Fractional types give "[bwl]:[bwr]", so bwl 4 and bwr 12
	 * give "[4]:[12]". Other types give "(bwl-1:0)", so bwl 16 gives "(15:0)". t must not be null.
	 */
	public static String getBracketedLabelString(final DSPBuilderType t) {
		final String r;
		if (t.getType() == DSPBuilderType.DSPBuilderPortType.BIT) {
			r = "";
		} else {
			if (t.isFractional()) {
				r = "[" + t.getBwl() + "]:[" + t.getBwr() + "]";
			} else {
				r = "(" + Integer.toString(t.getBwl() - 1) + ":0)";
			}
		}
		return r;
	}

	public AbstractPortDescriptionTemplate(final String name, final ExtendedDirection direction, final boolean simulinkWire) {
		this.name = name;
		this.direction = direction;
		this.simulinkWire = simulinkWire;
	}

	public abstract String getSpecifyClockExpression();
	public abstract String getBaseClockExpression();
	public abstract String getClockNameExpression();
	public abstract ExpressionTemplate<String> getClockExpression();
	public abstract ExpressionTemplate<DSPBuilderType> getTypeExpression();
	public abstract ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> getPortTypeExpression();
	public abstract boolean isDelayed(IMiniEval miniEval, IMiniEvalSymbolTable table) throws MiniEvalException;

	public abstract boolean allowFloatingPointOverride(final IMiniEval miniEval, final IMiniEvalSymbolTable table) throws MiniEvalException;
	public abstract boolean isComplex();
	public abstract String getAllowFloatingPointOverrideExpression();
	public ExtendedDirection getDirection() {
		return direction;
	}
	
	public abstract void addPortsToBlock(Block b, IMiniEval miniEval, DSPBSymbolTable symbolTable) throws MiniEvalException;

	public String getName() {
		return name;
	}

	public boolean isSimulinkWire() {
		return simulinkWire;
	}
}
