/*
 * Turns a Board into a configuration-only block template with no ports, callbacks, constraints or
 * serialisation. The constructor adds one popup parameter per board option plus a device popup.
 * createBlock attaches one BoardBlockInterface as the block's board-block and pin-assignment
 * extension. That extension reads back the device and the clock and reset pin parameters named by
 * the constants here.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.dspbuilder.simulation.extensions.IBoardBlock;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.Layer;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.PopupParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.Template;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BoardConfigBlockTemplate extends AbstractBlockTemplate
{
	/**
	 * Parameter names shared with BoardBlockInterface, which looks them up in the block's
	 * parameter table.
	 */
	public final static String DEVICE_PARAMETER = "device";
	public final static String CLOCK_PIN_PARAMETER = "ClockPinIn";
	public final static String RESET_PIN_PARAMETER = "GlobalResetPin";
	/**
	 * Compared case-insensitively there; a reset pin of "none" leaves the reset out of the
	 * assignments.
	 */
	public final static String NONE_PIN = "None";
	private Board board; // board this template configures
	private String id; // string used for block naming
	/**
	 * Initialised at declaration, so the list exists before the constructor body calls
	 * addParameter.
	 */
	private List<ParameterDescription> parameters = new ArrayList<ParameterDescription>();

	public BoardConfigBlockTemplate(String id, Board board)
	{
		this.board = board;
		this.id = id;
		setSFunction("sNoOp");
		
		setFullName(board.getName()+ " Configuration AlteraBlockSet");
		setWidth(board.getIconWidth());
		setHeight(board.getIconHeight());
		setModel("", "");
		
		// Each option becomes a popup whose default is its first value, so every option needs at
		// least one value.
		for (BoardOption option : board.getOptions())
		{
			// assuming parameter is editable (last argument is "true")
			PopupParameterDescription param = new PopupParameterDescription(option.getName(), option.getLabel(), option.getValues().get(0), true);
			param.addPopupOptions(option.getValues());
			addParameter(param);
		}
		// add the device selection parameter with its options.
		PopupParameterDescription param = new PopupParameterDescription(DEVICE_PARAMETER, "Device", board.getDevices().get(0), true);
		param.addPopupOptions(board.getDevices());
		addParameter(param);
		
		setDescription(board.getDisplayName());
	}

	@Override
	public Block createBlock(String id)
	{
		Block block = new Block(this, id);
		// One helper is registered under both extension types, so both views share this template
		// and block.
		BoardBlockInterface helper = new BoardBlockInterface(this, block);
		block.addExtension(IBoardBlock.class, helper);
		block.addExtension(IPinAssignments.class, helper);
		return block;
	}

	@Override
	public AbstractBlock createSerialisation(Block block,
			ISimulinkMutableSystem system, String path) throws MiniEvalException,
			DSPBuilderException
	{
		// board configuration blocks are not serialised
		return null;
	}

	@Override
	public String getBlockSubType()
	{
		return id;
	}

	@Override
	public Map<String, String> getCallbacks()
	{
		return Collections.emptyMap();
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
	public String getIdString()
	{
		
		return id;
	}

	@Override
	public String getMaskDisplay(IMiniEvalSymbolTable table, IMiniEval eval)
	{
		String icon = board.getIcon();
		// Builds an image-display expression from the board icon: icon "board.bmp" gives
		// "image(imread('board.bmp', 'bmp'))\n".
		return "image(imread('"+icon+"', 'bmp'))\n";
	}

	@Override
	public int getNumPassThroughParams()
	{
		// Counts every parameter: a board with two options gives 3, the options plus the device
		// popup.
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
	public void populatePorts(Block block, IMiniEval eval, DSPBSymbolTable table)
			throws MiniEvalException, DSPBuilderException
	{
		// no ports on this block
	}
	
	public void addParameter(ParameterDescription parameter)
	{
		this.parameters.add(parameter);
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
	}
}
