package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.extensions.IBoardBlock;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the pin choices made on a board configuration block's mask and maps them onto the model's
 * default clock and reset signals.
 */
public class BoardBlockInterface implements
		IBoardBlock, IPinAssignments
{
	private Block block;
	private BoardConfigBlockTemplate template;

	public BoardBlockInterface(BoardConfigBlockTemplate template, Block block)
	{
		this.block = block;
		this.template = template;
	}

	public String getDevice()
	{
		return block.getParamMap().get(BoardConfigBlockTemplate.DEVICE_PARAMETER);
		
	}

	public String getFamily()
	{
		return template.getBoard().getFamily();
	}

	/**
	 * Assumes single clock, but also assumes there is only a single possible clock pin assignment
	 * so this is valid.
	 */
	public Map<String, String> getAssignments(Map<String, String> entityAssignments) throws DSPBuilderException
	{
		// make the assumption that a board block can only be on models with a single clock, so we use the default clock here.
		IClock modelClock = block.getModel().getDefaultClock();
		// The entityAssignments argument is not read. The result holds at most the clock pin and
		// the reset pin, and it is empty when the model has no default clock.
		Map<String, String> blockAssignments = new HashMap<String, String>();
		DSPBSymbolTable paramMap = block.getParamMap();
		if (modelClock != null)
		{
			// These keys are the same strings as BoardConfigBlockTemplate.CLOCK_PIN_PARAMETER and
			// RESET_PIN_PARAMETER, so change them together.
			if (paramMap.contains("ClockPinIn"))
			{
				String clockPin = paramMap.get("ClockPinIn");
				blockAssignments.put(modelClock.getName(), clockPin);
				
			}
			if (paramMap.contains("GlobalResetPin"))
			{
				// Any casing of "None" means no reset pin, and no reset entry is added.
				String resetPin = paramMap.get("GlobalResetPin");
				// just leave it out if a None value
				if (!resetPin.equalsIgnoreCase(BoardConfigBlockTemplate.NONE_PIN))
				{
					blockAssignments.put(modelClock.getResetName(), resetPin);
				}
			}
		}
		return blockAssignments;
	}

}
