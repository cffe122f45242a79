/*
 * Holds the expressions that describe one port of a block template and evaluates them against a
 * symbol table when a block is built. Type, bit widths, delay, floating-point override, clock
 * choice and the SystemC overflow and quantization modes are each kept as expression text. Each is
 * resolved by the evaluator passed in, so one template can yield different ports for different
 * parameter values. Subclasses decide how the resulting port is assembled and added to a block.
 * Setters must run before those evaluations, since unset clock, overflow and quantization
 * expressions fall back to defaults.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderType.DSPBuilderPortType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.propagation.templates.ExpressionTemplate;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.systemc.OverflowMode;
import com.torrazo.dspbuilder.systemc.QuantizationMode;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

public abstract class PortDescriptionTemplate extends AbstractPortDescriptionTemplate {
	private boolean complex;
	private PortTypeTemplate type;
	private String allowFloatingPointOverrideExpression ;
	private String delayedExpression;
	private ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> portTypeExpression;
	private ExpressionTemplate<DSPBuilderType> typeExpression;
	private ExpressionTemplate<String> clockExpression;
	
	private String clockNameExpression;
	/**
	 * These clock and mode expressions stay null unless set; null makes getClock skip the matching
	 * test and makes the mode getters fall back to SC_WRAP and SC_TRN.
	 */
	private String specifyClockExpression = null;
	private String baseClockExpression = null;

	private String quantizationExpression = null;
	private String overflowExpression = null;

	public PortDescriptionTemplate(String name, PortTypeTemplate type, ExtendedDirection direction,boolean bForSimulinkWire) {
		super(name, direction,bForSimulinkWire);
		this.type = type;
		this.complex = false;
		// Default expression texts, evaluated as booleans by allowFloatingPointOverride and
		// isDelayed until the setters replace them.
		this.allowFloatingPointOverrideExpression = "1";
		this.delayedExpression = "0";
	}
	
	public PortTypeTemplate getTypeTemplate() {
		return type;
	}
	
	public boolean isComplex()
	{
		return complex;
	}

	public boolean isDelayed(IMiniEval eval, IMiniEvalSymbolTable table) throws MiniEvalException {
		return eval.evaluateBoolean(delayedExpression, table);
	}

	public boolean allowFloatingPointOverride(IMiniEval eval, IMiniEvalSymbolTable table) throws MiniEvalException {
		return eval.evaluateBoolean(allowFloatingPointOverrideExpression, table);
	}
	
	/**
	 * Returns null, meaning no fixed type, for Simulink wires, for an empty type expression, or
	 * for a type that evaluates to "Inferred". Otherwise BIT ports get widths 1 and 0, the four
	 * fractional kinds parse both bwl and bwr, and other kinds parse bwl and leave bwr at 0. For
	 * example, a bwl expression evaluating to "16" on a non-fractional type gives widths 16 and 0.
	 * Width results must be integer text or parseInt throws NumberFormatException.
	 */
	public DSPBuilderType createType(IMiniEval eval, IMiniEvalSymbolTable table) throws MiniEvalException
	{
		if (isSimulinkWire() )
			return null;
		
		if (getTypeTemplate().getType().equals(""))
		{
			return null;
		}
		String typeStr = eval.evaluate(getTypeTemplate().getType(), table);
		if (typeStr.equals("Inferred")) {
			return null;
		}		

		DSPBuilderPortType type = PortDescription.typeFromString(eval.evaluate(getTypeTemplate().getType(), table));
		int bwl=1,bwr=0;
		if (!type.equals(DSPBuilderPortType.BIT)) {
			bwl = Integer.parseInt(eval.evaluate(getTypeTemplate().getBwl(), table));

			if (type.equals(DSPBuilderPortType.FRAC) || type.equals(DSPBuilderPortType.UFRAC) || type.equals(DSPBuilderPortType.CXFRAC) || type.equals(DSPBuilderPortType.CXUFRAC))
			{
				bwr = Integer.parseInt(eval.evaluate(getTypeTemplate().getBwr(), table));
			}
		}
		
		return new DSPBuilderType(bwl, bwr, type);			
	}
	
	public void setComplex(boolean complex) {
		this.complex = complex;
	}

	public void setAllowFloatingPointOverrideExpression(
			String allowFloatingPointOverrideExpression) {
		this.allowFloatingPointOverrideExpression = allowFloatingPointOverrideExpression;
	}

	public void setDelayedExpression(String delayedExpression) {
		this.delayedExpression = delayedExpression;
	}

	public ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> getPortTypeExpression() {
		return portTypeExpression;
	}

	public ExpressionTemplate<DSPBuilderType> getTypeExpression() {
		return typeExpression;
	}

	public void setPortTypeExpression(ExpressionTemplate<DSPBuilderType.DSPBuilderPortType> typeTemplate) {
		this.portTypeExpression = typeTemplate;
	}

	public void setTypeExpression(ExpressionTemplate<DSPBuilderType> typeExpression) {
		this.typeExpression = typeExpression;
	}

	public ExpressionTemplate<String> getClockExpression() {
		return clockExpression;
	}

	public void setClockExpression(ExpressionTemplate<String> clockExpression) {
		this.clockExpression = clockExpression;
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
	public String getClockNameExpression() {
		return clockNameExpression;
	}

	public String getSpecifyClockExpression() {
		return specifyClockExpression;
	}

	public String getAllowFloatingPointOverrideExpression() {
		return allowFloatingPointOverrideExpression;
	}
	
	public String getBaseClockExpression() {
		return baseClockExpression;
	}
	
	/**
	 * Resolution order: library models, and templates with no clock name expression, get no clock.
	 * A specify-clock expression that evaluates true also gives no clock. The base-clock
	 * expression is consulted only when no specify-clock expression exists, and yields the model's
	 * base clock when true. Otherwise the evaluated clock name is looked up on the model.
	 */
	protected IClock getClock(Block block, IMiniEval interp, DSPBSymbolTable symTable) throws MiniEvalException {
		if (block.getModel().isLibrary() || clockNameExpression == null)
		{
			return null;
		}
		else
		{

			try {
				if ( getSpecifyClockExpression() != null) {
					if (interp.evaluateBoolean(getSpecifyClockExpression(), symTable) )
					{
						return null;
					}
				}
				else
				{
					if ( getBaseClockExpression() != null && interp.evaluateBoolean(getBaseClockExpression(), symTable) )
					{
						return block.getModel().getBaseClock();
					}
				}
				
				String name = interp.evaluate(getClockNameExpression(), symTable);
				return block.getModel().getClockByName(name);
			} catch (DSPBuilderException e)
			{
				return null;
			}
		}
	}

	public void setQuantizationExpression(String quantizationExpression) {
		this.quantizationExpression = quantizationExpression;
	}

	public void setOverflowExpression(String overflowExpression) {
		this.overflowExpression = overflowExpression;
	}

	/**
	 * The evaluated text must equal an OverflowMode constant name exactly, because valueOf throws
	 * IllegalArgumentException otherwise.
	 */
	protected OverflowMode getOverflowMode(IMiniEval interp, IMiniEvalSymbolTable symTable) throws MiniEvalException {
		if (overflowExpression==null)
		{
			return OverflowMode.SC_WRAP;
		}
		else
		{
			return OverflowMode.valueOf(interp.evaluate(overflowExpression, symTable));
		}
	}

	/**
	 * Same rule as getOverflowMode, here with QuantizationMode constant names.
	 */
	protected QuantizationMode getQuantizationMode(IMiniEval interp, IMiniEvalSymbolTable symTable) throws MiniEvalException {
		if (quantizationExpression==null)
		{
			return QuantizationMode.SC_TRN;
		}
		else
		{
			return QuantizationMode.valueOf(interp.evaluate(quantizationExpression, symTable));
		}
	}


}
