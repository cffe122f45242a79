/*
 * Builds the pin list of an Avalon memory-mapped slave interface block from its evaluated
 * parameters, and supplies the entity parameters written out for that interface. addInterfacePorts
 * first reads every parameter inside one try block. It then adds an address pin, the read and/or
 * write pins chosen by the address type, and optional pins that are each switched on by their own
 * flag. Every pin comes from the nested AvalonMMSlavePorts enum, which fixes each signal's name,
 * display label and direction.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

public class AvalonMMSlaveTemplate extends InterfaceTemplate {

	private static final int EIGHT = 8;

	public AvalonMMSlaveTemplate(){
		super("clock", "SpecifyClock");
	}

	@Override
	protected void addInterfacePorts(IOBlock block, IMiniEval eval, DSPBSymbolTable params) throws MiniEvalException {
		DSPBuilderType busType = null;
		DSPBuilderType addressType = null;
		AvalonMMMasterTemplate.AddressType addrType = null;
		boolean byteEnable = false;
		boolean flowCtrl = false;
		boolean burst = false;
		boolean irq = false;
		boolean pipelined = false;
		boolean useChipSelect = false;
		boolean receiveBeginTransfer = false;

		try {
			// Any missing or unconvertible parameter lands in the catch below, including a bwl,
			// bwr or addrWidth value that is not a Number.
			addrType = AvalonMMMasterTemplate.AddressType.getValueOf(params.get("addrType"));
			int bwl = ((Number)params.getValue("bwl")).intValue();
			int bwr = ((Number)params.getValue("bwr")).intValue();
			int addrWidth = ((Number)params.getValue("addrWidth")).intValue();
			String busTypeStr = params.get("BusType");
			busType = new DSPBuilderType(bwl, bwr, PortDescription.typeFromString(busTypeStr));
			// The address pin is an unsigned integer of addrWidth bits with no fraction bits; for
			// example, addrWidth 10 gives a 10-bit UINT.
			addressType = new DSPBuilderType(addrWidth, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			byteEnable = params.getBoolean("byteEnable");
			flowCtrl = params.getBoolean("flowCtrl");
			burst = params.getBoolean("burst");
			irq = params.getBoolean("irq");
			pipelined = params.getBoolean("pipeline");
			useChipSelect = params.getBoolean("useChipSelect");
			receiveBeginTransfer = params.getBoolean("receiveBeginTransfer");
		}
		catch (Exception e) {
			// parameters not (yet) resolvable: add no ports
			return;
		}

		DSPBuilderType singleBit = new DSPBuilderType(1, 0, DSPBuilderType.DSPBuilderPortType.BIT);
		// The address pin is added for every address type. The switch then adds only the read
		// and/or write pins named by addrType, and an unmatched type adds no data pins.
		block.addBusPin(AvalonMMSlavePorts.address.getInterfaceDesc(), addressType, false);
		switch (addrType) {
		case Read:
			block.addBusPin(AvalonMMSlavePorts.read.getInterfaceDesc(), singleBit, false);
            block.addBusPin(AvalonMMSlavePorts.readdata.getInterfaceDesc(), busType, false);
            break;
		case Write:
		    block.addBusPin(AvalonMMSlavePorts.write.getInterfaceDesc(), singleBit, false);
		    block.addBusPin(AvalonMMSlavePorts.writedata.getInterfaceDesc(), busType, false);
		    break;
		case ReadWrite:
			block.addBusPin(AvalonMMSlavePorts.read.getInterfaceDesc(), singleBit, false);
			block.addBusPin(AvalonMMSlavePorts.readdata.getInterfaceDesc(), busType, false);
			block.addBusPin(AvalonMMSlavePorts.write.getInterfaceDesc(), singleBit, false);
			block.addBusPin(AvalonMMSlavePorts.writedata.getInterfaceDesc(), busType, false);
			break;
		default:
			break;
		}

		// Byte enables are added only when a write path exists and the bus is wider than one byte.
		if (byteEnable && busType.getWidth() > EIGHT && addrType != AvalonMMMasterTemplate.AddressType.Read) {
			int dataWidth = busType.getWidth();
			// one enable bit per byte of the (power-of-two rounded) data width
			String beWidth = eval.evaluate("POWER(2,(LOG2CEIL(" + dataWidth + ")-3))", params);
			// For example, with dataWidth 32, LOG2CEIL(32) is 5, 5-3 gives 2, and POWER(2,2) gives
			// 4 enable bits. The result string must parse as an int, and evaluation errors here
			// are not caught by the earlier try.
			int beW = Integer.parseInt(beWidth);
			DSPBuilderType be = new DSPBuilderType(beW, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			block.addBusPin(AvalonMMSlavePorts.byteenable.getInterfaceDesc(), be, false);
		}
		// With flow control, readyfordata is added when the slave can be written, dataavailable
		// when it can be read, and endofpacket in every case.
		if (flowCtrl) {
			if (addrType != AvalonMMMasterTemplate.AddressType.Read) {
				block.addBusPin(AvalonMMSlavePorts.readyfordata.getInterfaceDesc(), singleBit, false);
			}
			if (addrType != AvalonMMMasterTemplate.AddressType.Write) {
				block.addBusPin(AvalonMMSlavePorts.dataavailable.getInterfaceDesc(), singleBit, false);
			}
            block.addBusPin(AvalonMMSlavePorts.endofpacket.getInterfaceDesc(), singleBit, false);
		}

		if (pipelined) {
			if (addrType != AvalonMMMasterTemplate.AddressType.Write) {
				// Reached only for pipelined slaves that can be read. Only the exact string
				// "Variable" adds readdatavalid; a fixed latency is passed on as readLatency in
				// setEntityParameters instead.
				String pipelineFormat = params.get("readLatencyFormat");
				if (pipelineFormat.equals("Variable")) {
					block.addBusPin(AvalonMMSlavePorts.readdatavalid.getInterfaceDesc(), singleBit, false);
				}
			}
		}

		if (burst) {
			// The evaluator looks up maxBurst in params. For example, maxBurst 8 gives
			// LOG2CEIL(8)+1 = 4 bits for burstcount.
			String burstWidth = eval.evaluate("LOG2CEIL(maxBurst)+1", params);
			int burstW = Integer.parseInt(burstWidth);
			DSPBuilderType burstType = new DSPBuilderType(burstW, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			block.addBusPin(AvalonMMSlavePorts.beginbursttransfer.getInterfaceDesc(), singleBit, false);
            block.addBusPin(AvalonMMSlavePorts.burstcount.getInterfaceDesc(), burstType, false);
		}

        if (irq) {
            block.addBusPin(AvalonMMSlavePorts.irq.getInterfaceDesc(), singleBit, false);
        }

        if (receiveBeginTransfer) {
            block.addBusPin(AvalonMMSlavePorts.begintransfer.getInterfaceDesc(), singleBit, false);
        }

        if (useChipSelect) {
            block.addBusPin(AvalonMMSlavePorts.chipselect.getInterfaceDesc(), singleBit, false);
        }

        // Unlike the readLatencyFormat test, this check ignores case, so "variable" also adds
        // waitrequest; fixed wait states are handled in setEntityParameters instead.
        String waitFormat = params.get("waitStateFormat");
        if (waitFormat.equalsIgnoreCase("Variable"))
            block.addBusPin(AvalonMMSlavePorts.waitrequest.getInterfaceDesc(), singleBit, false);
	}

	@Override
	public String getBusType() {
		return "avalon";
	}

	@Override
	public boolean getIsStart(IOBlock block) {
		return false;
	}

	@Override
	public void setEntityParameters(Block source, InterfaceBlock targetInterface) {
		// The alignment value is upper-cased before it is stored. The wait times and the read
		// latency are copied only when their format is exactly "Fixed", which complements the
		// Variable pins added in addInterfacePorts.
		targetInterface.addParameter("addressAlignment", source.getParamMap().get("addrAlignment").toUpperCase());
		if ("Fixed".equals(source.getParamMap().get("waitStateFormat"))) {
			targetInterface.addParameter("writeWaitTime",source.getParamMap().get("writeWaitStateCycles"));
			targetInterface.addParameter("readWaitTime",source.getParamMap().get("readWaitStateCycles"));
		}
		if ("Fixed".equals(source.getParamMap().get("readLatencyFormat"))) {
			targetInterface.addParameter("readLatency", source.getParamMap().get("readLatencyCycles"));
		}
	}

	/**
	 * Each constant holds one InterfaceDescription, built once when the enum loads and named after
	 * the constant itself; for example, readdata gets the label "Read Data". The direction is
	 * fixed, with no source/sink flip as in the streaming template.
	 */
	static enum AvalonMMSlavePorts {
		chipselect("Chip Select", ExtendedDirection.INPORT),
		address("Address", ExtendedDirection.INPORT),
		read("Read", ExtendedDirection.INPORT),
		readdata("Read Data", ExtendedDirection.OUTPORT),
		write("Write", ExtendedDirection.INPORT),
		writedata("Write Data", ExtendedDirection.INPORT),
		byteenable("Byte Enable", ExtendedDirection.INPORT),
		begintransfer("Begin Transfer", ExtendedDirection.INPORT),
		burstcount("Burst Count", ExtendedDirection.INPORT),
		beginbursttransfer("Begin Burst Transfer", ExtendedDirection.INPORT),
		readyfordata("Ready For Data", ExtendedDirection.OUTPORT),
		readdatavalid("Read Data Valid", ExtendedDirection.OUTPORT),
		dataavailable("Data Available", ExtendedDirection.OUTPORT),
		endofpacket("End Of Packet", ExtendedDirection.OUTPORT),
		irq("IRQ", ExtendedDirection.OUTPORT),
		waitrequest("Wait Request", ExtendedDirection.OUTPORT);

		private InterfaceDescription interfaceDesc;

		AvalonMMSlavePorts(String displayName, ExtendedDirection direction) {
			interfaceDesc = new InterfaceDescription(this.toString(), displayName, direction);
		}

		protected InterfaceDescription getInterfaceDesc() {
			return interfaceDesc;
		}
	}
}
