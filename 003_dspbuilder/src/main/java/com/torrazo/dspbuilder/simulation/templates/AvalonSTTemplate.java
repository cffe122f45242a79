/*
 * Shared port builder for Avalon streaming interfaces; subclasses change its behaviour only
 * through getIsStart. addInterfacePorts reads the parameters and adds data, valid and ready pins.
 * It then adds channel, error, start-of-packet, end-of-packet and empty pins as their parameters
 * request. Each pin's direction depends on whether the block is a source: sources take the
 * directions declared in AvalonSTPorts, and sinks take the reverse.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public abstract class AvalonSTTemplate extends InterfaceTemplate {

	public static final String AVALON_STREAMING_BUSTYPE = "avalon_streaming";

	@Override
	protected void addInterfacePorts(IOBlock block, IMiniEval eval, DSPBSymbolTable params) throws MiniEvalException {
		DSPBuilderType busType = null;
		int dataBitsPerSymbol = 0;
		int symbolsPerBeat = 0;
		int numOfChannels = 0;
		int numOfErrorDescriptors = 0;
		boolean endOfPacket = false;
		boolean startOfPacket = false;
		boolean empty = false;

		try {
			String busTypeString = params.get("BusType");
			int bwl = ((Number)params.getValue("bwl")).intValue();
			int bwr = ((Number)params.getValue("bwr")).intValue();
			dataBitsPerSymbol = ((Number)params.getValue("symbolWidth")).intValue();
			busType = new DSPBuilderType(bwl, bwr, PortDescription.typeFromString(busTypeString));
			// Integer division: a 32-bit bus with 8-bit symbols gives 4 symbols per beat, and a
			// 30-bit bus gives 3. A symbolWidth of 0 throws inside the try, so no ports are added.
			symbolsPerBeat = busType.getWidth()/dataBitsPerSymbol;
			numOfChannels = ((Number)params.getValue("numOfChannels")).intValue();
			numOfErrorDescriptors = ((Number)params.getValue("numOfErrorDescriptors")).intValue();
			endOfPacket = params.getBoolean("endOfPacket");
			startOfPacket = params.getBoolean("startOfPacket");
			empty = params.getBoolean("empty");
		}
		catch (Exception e) {
			// parameters not (yet) resolvable: add no ports
			return;
		}

		// Computed once, so every pin of this block shares the same source or sink orientation.
		final boolean isStart = getIsStart(block);
		block.addBusPin(AvalonSTPorts.data.getInterfaceDesc(isStart), busType, false);
		block.addBusPin(AvalonSTPorts.valid.getInterfaceDesc(isStart), DSPBuilderType.SINGLE_BIT, false);
		block.addBusPin(AvalonSTPorts.ready.getInterfaceDesc(isStart), DSPBuilderType.SINGLE_BIT, false);

		if (numOfChannels > 0){
			// A single channel still gets a 1-bit signal. Otherwise the width is the ceiling of
			// log2 of the channel count; for example, 4 channels give 2 bits and 5 give 3.
			int channelSignalWidth = numOfChannels==1 ? 1 : (int)Math.ceil(Math.log(numOfChannels)/Math.log(2));
			DSPBuilderType channelType = new DSPBuilderType(channelSignalWidth, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			block.addBusPin(AvalonSTPorts.channel.getInterfaceDesc(isStart), channelType, false);
		}

		if (numOfErrorDescriptors > 0){
			// One error bit per error descriptor; for example, 3 descriptors give a 3-bit unsigned
			// error pin.
			DSPBuilderType errorType = new DSPBuilderType(numOfErrorDescriptors, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			block.addBusPin(AvalonSTPorts.error.getInterfaceDesc(isStart), errorType, false);
		}

		if (startOfPacket){
			block.addBusPin(AvalonSTPorts.startofpacket.getInterfaceDesc(isStart), DSPBuilderType.SINGLE_BIT, false);
		}

		if (endOfPacket){
			block.addBusPin(AvalonSTPorts.endofpacket.getInterfaceDesc(isStart), DSPBuilderType.SINGLE_BIT, false);
		}

		// Needs more than one symbol per beat, which also keeps the log below away from log(0).
		// For example, 4 symbols per beat give floor(log2 3)+1 = 2 bits, and 2 symbols give 1 bit.
		if (symbolsPerBeat > 1 && empty){
			// bits needed to encode 0 .. symbolsPerBeat-1 empty symbols
			int emptySignalWidth = (int)Math.floor(Math.log(symbolsPerBeat-1)/Math.log(2))+1;
			DSPBuilderType emptyType = new DSPBuilderType(emptySignalWidth, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			block.addBusPin(AvalonSTPorts.empty.getInterfaceDesc(isStart), emptyType, false);
		}
	}

	public AvalonSTTemplate(){
		super("clock", "SpecifyClock");
	}

	@Override
	public String getBusType() {
		return AVALON_STREAMING_BUSTYPE;
	}

	@Override
	public void setEntityParameters(Block source, InterfaceBlock targetInterface) throws DSPBuilderException {
		// The values are copied as the raw parameter strings. symbolsPerBeat is read from the
		// block's parameter map, not from the quotient computed in addInterfacePorts.
		targetInterface.addParameter("readyLatency", source.getParamMap().get("readyLatency"));
		targetInterface.addParameter("dataBitsPerSymbol", source.getParamMap().get("symbolWidth"));
		targetInterface.addParameter("symbolsPerBeat", source.getParamMap().get("symbolsPerBeat"));
	}

	/**
	 * Directions are declared from the source side. The sink copy turns INPORT into OUTPORT and
	 * turns every other direction into INPORT.
	 */
	static enum AvalonSTPorts {
		ready("Ready", ExtendedDirection.INPORT),
		valid("Valid", ExtendedDirection.OUTPORT),
		data("Data In", ExtendedDirection.OUTPORT),
		channel("Channel", ExtendedDirection.OUTPORT),
		error("Error", ExtendedDirection.OUTPORT),
		startofpacket("startofpacket", ExtendedDirection.OUTPORT),
		endofpacket("endofpacket", ExtendedDirection.OUTPORT),
		empty("empty", ExtendedDirection.OUTPORT),
		reset_n("reset_n", ExtendedDirection.OUTPORT);

		private InterfaceDescription sourceInterfaceDesc;
		private InterfaceDescription sinkInterfaceDesc;

		AvalonSTPorts(String displayName, ExtendedDirection direction) {
			this.sourceInterfaceDesc = new InterfaceDescription(this.toString(), displayName, direction);
			this.sinkInterfaceDesc = new InterfaceDescription(this.toString(), displayName,
					direction == ExtendedDirection.INPORT ? ExtendedDirection.OUTPORT : ExtendedDirection.INPORT);
		}

		protected InterfaceDescription getInterfaceDesc(boolean isSource) {
			return isSource ? sourceInterfaceDesc : sinkInterfaceDesc;
		}
	}

}
