/*
 * Adds the pins of an Avalon memory-mapped master interface to an IO block, chosen from the
 * block's evaluated parameters. addInterfacePorts first reads every parameter it needs and adds
 * nothing if any read fails. It then always adds wait-request and address pins, adds read and/or
 * write pin pairs by address mode, and finishes with the optional byte-enable, end-of-packet,
 * read-data-valid, flush, burst-count and interrupt pins. Each pin's identifier, label and
 * direction come from AvalonMMMasterPorts. Widths come from parameters, fixed constants or the
 * expression evaluator.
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

public class AvalonMMMasterTemplate extends InterfaceTemplate {
	/**
	 * Fixed pin widths: the IRQ number pin in prioritized mode, the IRQ bus in any other mode, and
	 * the data width that byte enable must exceed.
	 */
	private static final int IRQ_NUMBER_WIDTH = 6;

	private static final int THIRTY_TWO = 32;
	/**
	 * One shared one-bit BIT type is reused for every single-bit control pin.
	 */
	private final DSPBuilderType singleBit = new DSPBuilderType(1, 0, DSPBuilderType.DSPBuilderPortType.BIT);
	public static final String AVALON_BUSTYPE = "avalon";

	private static final int EIGHT = 8;

	enum AddressType {
		Read, Write, ReadWrite;
		/**
		 * "Read/Write" maps to ReadWrite. Any other text goes through valueOf, which throws
		 * IllegalArgumentException for an unknown name; addInterfacePorts catches that and adds no
		 * pins.
		 */
		static AddressType getValueOf(final String t) {
			if (t.equals("Read/Write")) {
				return ReadWrite;
			} else {
				return valueOf(t);
			}
		}};

	enum AvalonMMMasterPorts {
		address     ("Address"     , ExtendedDirection.OUTPORT  ),
		read        ("Read"        , ExtendedDirection.OUTPORT  ),
		readdata    ("Read Data"   , ExtendedDirection.INPORT   ),
		write       ("Write"       , ExtendedDirection.OUTPORT  ),
		writedata   ("Write Data"  , ExtendedDirection.OUTPORT  ),
		byteenable  ("Byte Enable" , ExtendedDirection.OUTPORT  ),
		readdatavalid("Read Data Valid", ExtendedDirection.INPORT ),
		flush       ("Flush"       , ExtendedDirection.OUTPORT  ),
		burstcount  ("Burst Count" , ExtendedDirection.OUTPORT  ),
		endofpacket ("End Of Packet", ExtendedDirection.INPORT  ),
		irq         ("IRQ"         , ExtendedDirection.INPORT   ),
		irqnumber   ("IRQ Number"  , ExtendedDirection.INPORT   ),
		waitrequest ("Wait Request", ExtendedDirection.INPORT   );
		private InterfaceDescription interfaceDesc;
		AvalonMMMasterPorts(final String txt, final ExtendedDirection dir) {
			// toString() here returns the constant's own name, such as "readdatavalid", which is
			// used as the pin identifier; txt is the readable label.
			interfaceDesc = new InterfaceDescription(toString(), txt, dir);
		}
		protected InterfaceDescription getInterfaceDesc() {
			return interfaceDesc;
		}
	}

	@Override
	protected void addInterfacePorts(final IOBlock b, final IMiniEval miniEval, final DSPBSymbolTable symbols) throws MiniEvalException {
		// Stop transformations adding ports if they cannot be computed
		final AddressType addressMode;
		final boolean pipeline;

		final DSPBuilderType dataType;
		final DSPBuilderType addressType;

		final boolean flowCtrl;
		final boolean burst;
		final boolean irq;
		final boolean byteEnable;

		// All parameter reads happen before any pin is added. A missing value, a failed Number
		// cast or an unknown address mode therefore leaves the block with no interface pins rather
		// than a partial set.
		try {
			addressMode = AddressType.getValueOf(symbols.get("addrType"));
			final int bwl = ((Number) symbols.getValue("bwl")).intValue();
			final int bwr = ((Number) symbols.getValue("bwr")).intValue();
			final int addrWidth = ((Number) symbols.getValue("addrWidth")).intValue();
			final String busType = symbols.get("BusType");
			pipeline = symbols.getBoolean("pipeline");
			dataType = new DSPBuilderType(bwl, bwr, PortDescription.typeFromString(busType));
			addressType = new DSPBuilderType(addrWidth, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			flowCtrl = symbols.getBoolean("flowCtrl");
			burst = symbols.getBoolean("burst");
			irq = symbols.getBoolean("irq");
			byteEnable = symbols.getBoolean("byteEnable");
		} catch (final Exception e) {
			return;
		}

		// Wait-request and address pins are added in every address mode; the address is unsigned
		// and addrWidth bits wide.
		b.addBusPin(AvalonMMMasterPorts.waitrequest .getInterfaceDesc(), singleBit, false);
		b.addBusPin(AvalonMMMasterPorts.address     .getInterfaceDesc(), addressType, false);

		switch (addressMode) {
		case Read:
			b.addBusPin(AvalonMMMasterPorts.read    .getInterfaceDesc(), singleBit, false);
			b.addBusPin(AvalonMMMasterPorts.readdata.getInterfaceDesc(), dataType, false);
			break;
		case Write:
			b.addBusPin(AvalonMMMasterPorts.write    .getInterfaceDesc(), singleBit, false);
			b.addBusPin(AvalonMMMasterPorts.writedata.getInterfaceDesc(), dataType, false);
			break;
		case ReadWrite:
			b.addBusPin(AvalonMMMasterPorts.read     .getInterfaceDesc(), singleBit, false);
			b.addBusPin(AvalonMMMasterPorts.readdata .getInterfaceDesc(), dataType, false);
			b.addBusPin(AvalonMMMasterPorts.write    .getInterfaceDesc(), singleBit, false);
			b.addBusPin(AvalonMMMasterPorts.writedata.getInterfaceDesc(), dataType, false);
			break;
		default:
			throw new IllegalArgumentException("Unexpected enumeration value " + addressMode);
		}
		// Byte enable needs data wider than 8 bits and a mode that writes. For 32-bit data the
		// evaluator is given "POWER(2,(LOG2CEIL(32)-3))", and its result is parsed as the pin
		// width. A non-integer result throws NumberFormatException here, after the earlier pins
		// are already added.
		if (byteEnable && (dataType.getWidth() > EIGHT) && (addressMode != AddressType.Read)) {
			final int width = dataType.getWidth();
			final int parseInt = Integer.parseInt(miniEval.evaluate("POWER(2,(LOG2CEIL("+width+")-3))", symbols));
			final DSPBuilderType byteEnableType = new DSPBuilderType(parseInt, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			b.addBusPin(AvalonMMMasterPorts.byteenable.getInterfaceDesc(), byteEnableType, false);
		}
		if (flowCtrl) {
			b.addBusPin(AvalonMMMasterPorts.endofpacket.getInterfaceDesc(), singleBit, false);
		}
		// Read-data-valid is added only for pipelined modes that can read. The "flush" flag is
		// read here, outside the guarded block above, and only in that case.
		if (pipeline && addressMode != AddressType.Write) {
			b.addBusPin(AvalonMMMasterPorts.readdatavalid.getInterfaceDesc(), singleBit, false);
			if (symbols.getBoolean("flush")) {
				b.addBusPin(AvalonMMMasterPorts.flush.getInterfaceDesc(), singleBit, false);
			}
		}
		if (burst) {
			// maxBurst is named in the expression and resolved from the symbol table by the
			// evaluator, and the parsed result becomes the unsigned burst-count width.
			final int parseInt = Integer.parseInt(miniEval.evaluate("LOG2CEIL(maxBurst)+1", symbols));
			final DSPBuilderType burstType = new DSPBuilderType(parseInt, 0, DSPBuilderType.DSPBuilderPortType.UINT);
			b.addBusPin(AvalonMMMasterPorts.burstcount.getInterfaceDesc(), burstType, false);
		}
		if (irq) {
			// "Prioritized" gives a one-bit IRQ pin plus a 6-bit IRQ number. Any other mode gives
			// a single 32-bit IRQ bus instead.
			if (symbols.get("irq_mode").equals("Prioritized")) {
				b.addBusPin(AvalonMMMasterPorts.irq.getInterfaceDesc(), singleBit, false);
				final DSPBuilderType irqType = new DSPBuilderType(IRQ_NUMBER_WIDTH, 0, DSPBuilderType.DSPBuilderPortType.UINT);
				b.addBusPin(AvalonMMMasterPorts.irqnumber.getInterfaceDesc(), irqType, false);
			} else {
				final DSPBuilderType irqType = new DSPBuilderType(THIRTY_TWO, 0, DSPBuilderType.DSPBuilderPortType.UINT);
				b.addBusPin(AvalonMMMasterPorts.irq.getInterfaceDesc(), irqType, false);
			}
		}
	}

	public AvalonMMMasterTemplate() {
		super("clock", "SpecifyClock");
	}

	public String getBusType() {
		return AVALON_BUSTYPE;
	}

	/**
	 * Every block of this template counts as a start, whatever block is passed.
	 */
	public boolean getIsStart(final IOBlock block) {
		return true;
	}

	public void setEntityParameters(final Block b, final InterfaceBlock s) {
	}
}
