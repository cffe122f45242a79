/*
 * Describes a port whose type, delay, complexity and floating-point override are fixed values
 * rather than expressions, so building it needs no evaluation. It still answers the
 * expression-based queries of the port-template base, ignoring the evaluator arguments and
 * returning the stored values. For inports that are not Simulink wires it supplies templates that
 * read type and bit width from the named inport. Setters adjust the defaults before
 * addPortsToBlock copies them into a PortDescription tagged with the role.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.propagation.templates.BitWidthPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.ExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.TypePortValueExpressionTemplate;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

public class StaticPortDescriptionTemplate extends AbstractPortDescriptionTemplate {
	
	private DSPBuilderType type;
	private String role;
	private boolean delayed = false;
	private String clockNameExpression;
	private String specifyClockExpression;
	private String baseClockExpression;
	private boolean allowFloatingPointOverride = true;
	private boolean complex = false;
	
	private String label;
	
	public StaticPortDescriptionTemplate(String name,
			ExtendedDirection direction, DSPBuilderType type, String role, boolean bForSimulinkWire) {
		super(name, direction,bForSimulinkWire);
		this.type = type;
		this.role = role;
		// The default label is the port name followed by "%type%"; addPortsToBlock passes it to
		// createLabelSuffix with the fixed type, and setLabel replaces it.
		this.label = name + "%type%";
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

	public void setAllowFloatingPointOverride(boolean allowFloatingPointOverride) {
		this.allowFloatingPointOverride = allowFloatingPointOverride;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}

	public void setClockNameExpression(String clockNameExpression) {
		this.clockNameExpression = clockNameExpression;
	}

	public void setSpecifyClockExpression(String specifyClockExpression) {
		this.specifyClockExpression = specifyClockExpression;
	}

	public void setBaseClockExpression(String baseClockExpression) {
		this.baseClockExpression = baseClockExpression;
	}

	/**
	 * Unlike the expression-based template, no condition is checked, the name is not interpolated
	 * with block parameters, and no overflow or quantization mode is set here.
	 */
	public void addPortsToBlock(Block block, IMiniEval interp, DSPBSymbolTable symTable)  {
		
		String name = createLabelSuffix(label, type);
		PortDescription port = new PortDescription(
				this, name, type, isComplex(),
				getAllowFloatingPointOverride(), this.delayed, 0,isSimulinkWire());
		port.setRole(this.role);
		block.addPort(port);
	}

	public ExpressionTemplate<String> getClockExpression() {
		return null;
	}

	public String getClockNameExpression() {
		return clockNameExpression;
	}

	public String getSpecifyClockExpression() {
		return specifyClockExpression;
	}

	public String getBaseClockExpression() {
		return baseClockExpression;
	}

	/**
	 * Only inports that are not Simulink wires get a type template, built from the port name and
	 * "inport"; outports and wires get null.
	 */
	public ExpressionTemplate<DSPBuilderPortType> getPortTypeExpression() {
		if (isSimulinkWire() || getDirection() != ExtendedDirection.INPORT )
			return null;
		return new TypePortValueExpressionTemplate(getName(), "inport");
	}

	public ExpressionTemplate<DSPBuilderType> getTypeExpression() {
		if (isSimulinkWire() || getDirection() != ExtendedDirection.INPORT)
			return null;
		return new BitWidthPortValueExpressionTemplate(getName(), "inport");
	}

	public boolean isComplex() {
		return complex;
	}

	public boolean getAllowFloatingPointOverride() {
		return allowFloatingPointOverride;
	}

	/**
	 * The evaluator and table go unused here and in allowFloatingPointOverride below; each returns
	 * the value its setter stored.
	 */
	public boolean isDelayed(IMiniEval interp, IMiniEvalSymbolTable symTable)
			throws MiniEvalException {
		return delayed;
	}

	public boolean allowFloatingPointOverride(IMiniEval interp,
			IMiniEvalSymbolTable symTable) throws MiniEvalException {
		return allowFloatingPointOverride;
	}

	public String getAllowFloatingPointOverrideExpression() {
		return "1";
	}

}
