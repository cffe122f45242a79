/*
 * Builds an I/O block template for one component on a board. Each created block is an IOBlock with
 * a mask display, clock expressions chosen by ClockExpressionSwitch and a ComponentPinAssignment
 * extension. setUsesClockExpressions must run before createBlock, because a switch on a null enum
 * throws. The constructor adds the hidden iofile and externalType parameters;
 * addComponentParameters and addPinLocationSelector append direction, clock and location
 * parameters. populatePorts gives the block one wire bus pin, taking its direction from the
 * component or from the mask.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.serialisation.SimulinkBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.CheckBoxParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.EditParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.IInterfaceTemplate;
import com.torrazo.dspbuilder.simulation.templates.InterfaceDescription;
import com.torrazo.dspbuilder.simulation.templates.InterfaceTemplate;
import com.torrazo.dspbuilder.simulation.templates.Layer;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.PopupParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.Template;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ComponentBlockTemplate extends AbstractBlockTemplate implements
		IInterfaceTemplate
{

	/**
	 * The same bus type is used for the pin added in populatePorts and is returned by getBusType.
	 */
	private static final String COMPONENT_BUSTYPE = "wire";
	private Board board;
	private Component component;
	private String id; // string used for block naming
	private List<ParameterDescription> parameters = new ArrayList<ParameterDescription>();
	/**
	 * Null until the package-private setUsesClockExpressions sets it; createBlock switches on it.
	 */
	private ClockExpressionSwitch clockExpressionSwitch;

	/**
	 * Each constant selects the clock-name and specify-clock expressions in createBlock.
	 */
	enum ClockExpressionSwitch
	{
		ALWAYS_CLOCKED, CLOCKED_IF_INPUT, NEVER_CLOCKED
	};

	public ComponentBlockTemplate(String id, Board board, Component component)
	{
		this.board = board;
		this.component = component;
		this.id = id;
		setSFunction("sInOut");

		setFullName(board.getName() + " " + component.getName() + " AlteraBlockSet");
		setWidth(component.getIconWidth());
		setHeight(component.getIconHeight());
		// The iofile value comes from the expression ioFiles(), and the constant "TRUE" hide
		// condition keeps it out of view.
		EditParameterDescription iofile = new EditParameterDescription("iofile", 
				                                                       "iofile",
				                                                       "",
				                                                       false,
				                                                       true);
		iofile.setExpression("ioFiles()",false);
		iofile.setHideIfExp("TRUE");
		addParameter(iofile);
		// The hidden external type popup defaults to "Inferred", the first of its three options.
		PopupParameterDescription externalType = new PopupParameterDescription("externalType", 
				                                                               "External Type",
				                                                               "Inferred",
				                                                               true);
		externalType.setHideIfExp("TRUE");
		externalType.addPopupOption("Inferred");
		externalType.addPopupOption("Simulink Fixed Point Type");
		externalType.addPopupOption("Double");
		addParameter(externalType);
		setModel("", "");
	}

	@Override
	public AbstractBlock createSerialisation(Block block,
			ISimulinkMutableSystem system, String path) throws MiniEvalException,
			DSPBuilderException 
	{
			
		// Delegates the block construction to InterfaceTemplate, then stores the caller's path as
		// the block description.
		SimulinkBlock sblock = InterfaceTemplate.createInterfaceBlock(this,
				block, system);
		sblock.setDescription(path);
		return sblock;
	}
	
	@Override
	public String getBlockSubType()
	{
		return id;
	}

	@Override
	public Map<String, String> getCallbacks()
	{
		// A single pre-save callback that passes the current block to the internal presave helper.
		return Collections.singletonMap("PreSaveFcn", "alt_dspbuilder_internal_presave_block(gcb);");
	}

	@Override
	public List<IConstraint> getConstraints()
	{
		return Collections.emptyList();
	}

	@Override
	public String getDelayed()
	{
		return "";
	}

	@Override
	protected String getFactoryName()
	{
		return "ComponentFactory";
	}

	@Override
	public List<Layer> getGraphics()
	{
		return Collections.emptyList();
	}

	@Override
	public String getMaskDisplay(IMiniEvalSymbolTable table, IMiniEval eval)
	{
		String icon = component.getIcon();
		return "image(imread('" + icon + "', 'bmp'))\n";
	}

	@Override
	public int getNumPassThroughParams()
	{

		return parameters.size();
	}

	@Override
	public List<ParameterDescription> getParams()
	{
		return parameters;
	}

	@Override
	public boolean getUpdateDisplayAlways()
	{
		return false;
	}

	@Override
	public boolean isBlockForBlackBoxSimulation()
	{
		return false;
	}

	@Override
	public void populatePorts(Block block, IMiniEval eval,
			DSPBSymbolTable table) throws MiniEvalException, DSPBuilderException
	{
		// Blocks from createBlock are IOBlocks; any other Block passed here fails the cast.
		IOBlock ioBlock = (IOBlock) block;
		// allow override of direction via mask parameter for ports that work both ways.
		IPort.Direction direction = component.getDirection();
		// The mask's "direction" value must match an IPort.Direction constant name exactly for
		// valueOf. The popup from addComponentParameters offers "Input" and "Output".
		if (direction==null)
		{
			// must be specified in mask
			direction = IPort.Direction.valueOf(table.get("direction"));
		}
		ExtendedDirection dir = ExtendedDirection.valueOf(direction);
		ioBlock.addBusPin(new InterfaceDescription(COMPONENT_BUSTYPE, dir), component.getType(), false);
	}

	void setUsesClockExpressions(ClockExpressionSwitch clockExpressionSwitch)
	{
		this.clockExpressionSwitch = clockExpressionSwitch;
	}

	@Override
	public Block createBlock(String id)
	{
		IOBlock block = new IOBlock(this, id);
		String display = component.getDisplay();
		// With no display set, the fallback omits the format argument: icon "led.bmp" gives
		// "image(imread('led.bmp'))\n".
		if (display == null)
		{
			display = "image(imread('" + component.getIcon() + "'))\n";
		}
		block.setMaskDisplay(display);
		switch (clockExpressionSwitch)
		{
		case ALWAYS_CLOCKED:
			block.setClockNameExpression("clock");
			block.setSpecifyClockExpression("SpecifyClock");
			break;
		// The clock is used only when the direction parameter is "Input"; otherwise the clock name
		// is empty and SpecifyClock is FALSE.
		case CLOCKED_IF_INPUT:
			block.setClockNameExpression("direction == \"Input\" ? clock : \"\"");
			block.setSpecifyClockExpression("direction == \"Input\" ? SpecifyClock : FALSE");
			break;
		case NEVER_CLOCKED:
			// nothing
			break;
		// Reached only by a constant not listed above, since a null switch value throws before any
		// case.
		default:
			throw new Error("Internal Error : ComponentBlockTemplate.create");
		}

		// Each block gets its own pin-assignment extension tied to this template.
		block.addExtension(IPinAssignments.class, new ComponentPinAssignment(this,block));
		return block;
	}

	@Override
	public String getIdString()
	{
		return id;
	}

	public void addComponentParameters(boolean hasBidirectionalPins)
	{
		// for bidirectional pins we choose the direction
		if (hasBidirectionalPins)
		{
			// Offered only for bidirectional pins; this is the value populatePorts reads when the
			// component has no fixed direction.
			PopupParameterDescription popup = new PopupParameterDescription(
					"direction", "Node Type", "Input", true);
			popup.addPopupOption("Input");
			popup.addPopupOption("Output");
			parameters.add(popup);
			popup.setCausesRedraw(true);
		}
		CheckBoxParameterDescription checkBox = new CheckBoxParameterDescription(
				"SpecifyClock", "Specify Clock", "off", false, true);
		checkBox.setCausesRedraw(true);
		parameters.add(checkBox);
		EditParameterDescription clockEdit = new EditParameterDescription(
				"clock", "Clock", "", false, true);
		// The clock field is editable only when SpecifyClock is on and, for bidirectional pins,
		// the direction is "Input". This matches the CLOCKED_IF_INPUT expressions.
		if (hasBidirectionalPins)
		{
			checkBox.setEnableIfExp("direction == \"Input\"");
			clockEdit
					.setEnableIfExp("SpecifyClock == true & direction == \"Input\"");
		} else
		{
			clockEdit
					.setEnableIfExp("SpecifyClock == true");
			
		}
		parameters.add(clockEdit);
	}

	public void addPinLocationSelector(List<String> locations)
	{
		// The first location is the default, so the list must not be empty.
		PopupParameterDescription popup = new PopupParameterDescription(
				"location", "Pin Location", locations.get(0), true);
		popup.addPopupOptions(locations);
		parameters.add(popup);
	}

	public void addParameter(ParameterDescription newParam)
	{
		parameters.add(newParam);
	}

	public String getBusType()
	{

		return COMPONENT_BUSTYPE;
	}

	public boolean getIsStart(IOBlock block)
	{

		// True when the block's first internal port is an output; the block needs at least one
		// internal port.
		return (block.getInternalPorts().get(0).getDirection() == IPort.Direction.Output);
	}

	public void setEntityParameters(Block block,
			InterfaceBlock interfaceBlock) throws DSPBuilderException
	{
		// nothing to do
	}

	public Component getComponent()
	{
		return component;
	}

	public Board getBoard()
	{
		return board;
	}

	@Override
	public Map<String, String> getAnnotations(Block block) throws MiniEvalException
	{
		return Collections.emptyMap();
	}

	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> templateLUT, String id)
	{
		// nothing to do
	}
}
