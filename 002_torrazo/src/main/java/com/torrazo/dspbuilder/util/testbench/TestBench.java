/*
 * Gathers the DUT, librarian, logger, model file, directory and the clock, input and output
 * descriptions through setters and add methods; generateTestBench then builds a new system module
 * from them. The model file names the system, and the librarian and logger create every block
 * module and wire. Clocks are placed first so that inputs and captures can find their domain's
 * generator by name.
 */
package com.torrazo.dspbuilder.util.testbench;

import com.torrazo.dspbuilder.app.flow.AbstractFlow;
import com.torrazo.dspbuilder.app.flow.FlowInterruptedException;
import com.torrazo.dspbuilder.graph.system.SystemGraphElementClass;
import com.torrazo.dspbuilder.knownblocks.AbstractBlockType;
import com.torrazo.dspbuilder.knownblocks.ClockGenerator;
import com.torrazo.dspbuilder.knownblocks.DataIOBlock;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;
import com.torrazo.etc.genericentity.xml.interfaces.ConnectionPointHelper;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the test bench of a system (the DUT): a clock generator for each clock domain, which
 * drives the DUT's clock input of that name, a generator reading each input's values from its
 * file, and a capture writing each output's values into its file, each clocked by the test-bench
 * clock of its domain.
 */
public class TestBench {
	/**
	 * Library entity names of the block that drives a DUT input from a file and the block that
	 * captures a DUT output; dataBlock wraps either one.
	 */
	static final String SALT_ENTITY = "alt_dspbuilder_testbench_salt";
	static final String CAPTURE_ENTITY = "alt_dspbuilder_testbench_capture";
	/**
	 * Points looked up on a data block by name: output feeds a DUT input, input takes a DUT
	 * output, and clock takes the test-bench clock.
	 */
	private static final AbstractBlockType.Point DATA_OUT = new AbstractBlockType.Point("output", false);
	private static final AbstractBlockType.Point DATA_IN = new AbstractBlockType.Point("input", true);
	private static final AbstractBlockType.Point DATA_CLOCK = new AbstractBlockType.Point("clock", true);

	private IModule dut;
	private ILibrarian librarian;
	private IMessageLogger logger;
	private File mdlFile;
	private File testbenchDirectory;
	private final List<InputGenerator> inputs = new ArrayList<InputGenerator>();
	private final List<OutputCapture> captures = new ArrayList<OutputCapture>();
	private final List<ClockSource> clocks = new ArrayList<ClockSource>();

	public void setDut(IModule dut) {
		this.dut = dut;
	}

	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}

	public void setLogger(IMessageLogger logger) {
		this.logger = logger;
	}

	public void setMdlFile(File mdlFile) {
		this.mdlFile = mdlFile;
	}

	/**
	 * The folder the test bench runs in, which holds the input files and gets the captures.
	 */
	public void setTestbenchDirectory(File testbenchDirectory) {
		this.testbenchDirectory = testbenchDirectory;
	}

	public void addInput(InputGenerator input) {
		inputs.add(input);
	}

	public void addCapture(OutputCapture capture) {
		captures.add(capture);
	}

	public void addClock(ClockSource clock) {
		clocks.add(clock);
	}

	/**
	 * @return the test-bench system, tb_<model>, with the DUT in it
	 */
	public IModule generateTestBench() throws FlowInterruptedException {
		// If MdlXml.getSystemName returns filter, the bench system and its element class are both
		// named tb_filter.
		String name = "tb_" + MdlXml.getSystemName(mdlFile);
		ModuleSystemPrototypeImpl tb = new ModuleSystemPrototypeImpl(new SystemGraphElementClass(name, mdlFile, librarian, logger));
		tb.setName(name);
		tb.addModule(dut);
		// Maps each domain name to its generator; the clock loop fills it and the input and
		// capture loops read it. A second ClockSource with the same domain replaces the first
		// here, although both generator blocks stay in the system.
		Map<String, ClockGenerator> generators = new HashMap<String, ClockGenerator>();
		for (ClockSource c : clocks) {
			ClockGenerator g = new ClockGenerator();
			add(tb, g, "clock_" + c.getClockDomain());
			g.setClockSource(c);
			generators.put(c.getClockDomain(), g);
			// A domain with no DUT point of that name still gets a generator, so data blocks of
			// that domain can be clocked.
			IConnectionPoint dutClock = getPoint(c.getClockDomain());
			if (dutClock != null) {
				tb.addConnection(connect(g.getSysClock(), dutClock));
			}
		}
		for (InputGenerator in : inputs) {
			// Each input becomes a block named <port>_salt, for example din_salt, which reads
			// testbenchDirectory/xfile.
			DataIOBlock salt = add(tb, dataBlock(SALT_ENTITY), in.getName() + "_salt");
			salt.setDataIO(in);
			salt.setFilename(new File(testbenchDirectory, in.getXfile()).getPath());
			// The salt's output is the wire's start and the DUT point with the input's name is its
			// end.
			tb.addConnection(connect(salt.getConnectionPoint(DATA_OUT), getPoint(in.getName())));
			// If the input's clock name has no ClockSource, get returns null and clock adds no
			// wire.
			clock(tb, salt, generators.get(in.getClockName()));
		}
		for (OutputCapture out : captures) {
			DataIOBlock capture = add(tb, dataBlock(CAPTURE_ENTITY), out.getName() + "_capture");
			capture.setDataIO(out);
			capture.setFilename(new File(testbenchDirectory, out.getXfile()).getPath());
			// The direction is reversed for captures: the DUT point starts the wire and the
			// capture's input ends it.
			tb.addConnection(connect(getPoint(out.getName()), capture.getConnectionPoint(DATA_IN)));
			clock(tb, capture, generators.get(out.getClockName()));
		}
		return tb;
	}

	/**
	 * Matches by name among the DUT's connection points; the result can be null, which is why the
	 * clock loop checks it.
	 */
	private IConnectionPoint getPoint(String name) {
		return ConnectionPointHelper.findConnectionPoint(dut.getConnectionPoints(), name);
	}

	/**
	 * An anonymous DataIOBlock whose library name is the given entity and whose version is null,
	 * so one class serves both salt and capture blocks.
	 */
	private static DataIOBlock dataBlock(final String entity) {
		return new DataIOBlock() {
			@Override
			public String getLibraryName() {
				return entity;
			}

			@Override
			public IVersion getVersion() {
				return null;
			}
		};
	}

	/**
	 * Creates the block's module through the librarian and names it; a null module stops the flow
	 * with the library name. The block itself is returned so callers keep its typed point
	 * accessors.
	 */
	private <B extends AbstractBlockType> B add(ModuleSystemPrototypeImpl tb, B block, String name) throws FlowInterruptedException {
		IModule m = block.createModule(librarian, logger);
		if (m == null) {
			throw new FlowInterruptedException(block.getLibraryName());
		}
		m.setName(name);
		tb.addModule(m);
		return block;
	}

	/**
	 * A null generator means no ClockSource named the block's domain, and the block is then left
	 * unclocked.
	 */
	private void clock(ModuleSystemPrototypeImpl tb, DataIOBlock block, ClockGenerator generator) throws FlowInterruptedException {
		if (generator != null) {
			tb.addConnection(connect(generator.getTBClock(), block.getConnectionPoint(DATA_CLOCK)));
		}
	}

	/**
	 * Every wire goes through AbstractFlow.newWire with this bench's librarian and logger, and may
	 * throw FlowInterruptedException.
	 */
	private IConnection connect(IConnectionPoint start, IConnectionPoint end) throws FlowInterruptedException {
		return AbstractFlow.newWire(librarian, logger, start, end);
	}
}
