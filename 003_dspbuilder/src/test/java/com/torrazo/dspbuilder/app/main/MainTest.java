/*
 * Runs Main.run end to end on small models built in a temporary folder. Each test writes an m.mdl
 * text file and an m.mdlxml description assembled from component_gen objects, runs the command
 * line with a log file, and checks the exit flag and the VHDL written under db. The builders port,
 * delay, library, point, generic and signal make the blocks, points and signals that model and
 * emptyModel join together. Several tests read the XML back, edit it by array index and write it
 * again before running. configureLibrarian runs before any test so the librarian finds
 * BlockProvider and MdlFactory.
 */
package com.torrazo.dspbuilder.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.app.factory.MdlFactory;
import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.Dst;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.IoFile;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.PllPort;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.SimulinkBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Src;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;
import com.torrazo.dspbuilder.util.FileChecksum;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.logging.MessageCollectorLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	/**
	 * Each test gets a fresh temporary folder, so the fixed names m.mdl, m.mdlxml and log.txt
	 * never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before all tests; system properties are global to the JVM, so they also hold for
	 * the MdlFactory the first test builds directly.
	 */
	@BeforeClass
	public static void configureLibrarian() {
		// the librarian stand-in learns its providers and factories from these settings
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		System.setProperty("librarian.factories", MdlFactory.class.getName());
	}

	/** Model m of file m.mdl, with clock domain clk. */
	private Model emptyModel(File mdl) throws Exception {
		Files.write(mdl.toPath(), "Model { Name \"m\" }".getBytes(StandardCharsets.UTF_8));
		Model model = new Model();
		model.setName("m");
		model.setChecksum(FileChecksum.getChecksum(mdl));
		// Every point made by point() names domain clk, so all blocks share this one domain unless
		// a test adds another.
		Clockdomain clk = new Clockdomain();
		clk.setName("clk");
		clk.setClockName("clock");
		clk.setReset("aclr");
		clk.setPeriod("10 ns");
		clk.setPhaseDelay("0 ns");
		model.addClockdomain(clk);
		return model;
	}

	/**
	 * A model in1 -> d1 -> d2 -> out1 of two delays in clock domain clk, with its .mdlxml; nested puts
	 * the delays into subsystem sub between its port blocks a and b.
	 */
	private File model(String secondEntity, String testbench, boolean nested) throws Exception {
		// tmp.newFile fails if m.mdl already exists, so a test can build only one model.
		File mdl = tmp.newFile("m.mdl");
		Model model = emptyModel(mdl);
		// Block order matters to the tests that edit by index: without nesting it is in1 [0], d1
		// [1], d2 [2], out1 [3], TestBench [4], and the signals are in1 to d1 [0], d1 to d2 [1],
		// d2 to out1 [2].
		model.addBlock(port("in1", false));
		SystemType holder = model;
		if (nested) {
			// Fully qualified, because a bare System would mean java.lang.System.
			com.torrazo.dspbuilder.mdlxml.component_gen.System sub = new com.torrazo.dspbuilder.mdlxml.component_gen.System();
			sub.setName("sub");
			sub.addConnectionPoint(point("a", PortDirection.INPUT, "wire"));
			sub.addConnectionPoint(point("b", PortDirection.OUTPUT, "wire"));
			// The subsystem's port blocks a and b are built with delay(), so they get input and
			// output points and the width and depth generics, but their entity is
			// alt_dspbuilder_port.
			sub.addBlock(delay("a", "alt_dspbuilder_port"));
			sub.addBlock(delay("b", "alt_dspbuilder_port"));
			sub.addSignal(signal("a", "output", "d1", "input"));
			sub.addSignal(signal("d2", "output", "b", "input"));
			Block b = new Block();
			b.setSystem(sub);
			model.addBlock(b);
			holder = sub;
		}
		holder.addBlock(delay("d1", "alt_dspbuilder_delay"));
		// secondEntity lets errorPaths give d2 an entity the librarian does not have.
		holder.addBlock(delay("d2", secondEntity));
		model.addBlock(port("out1", true));
		// The TestBench block carries only the enable generic: "on" makes the run write
		// db/tb_m.vhd, and "off" leaves it out.
		SimulinkBlock tb = new SimulinkBlock();
		tb.setName("TestBench");
		tb.addGeneric(generic("enable", testbench));
		Block b = new Block();
		b.setSimulinkBlock(tb);
		model.addBlock(b);
		// When nested, the outer signals go to sub's ports a and b, and the d1 to d2 signal on the
		// next line is added to holder, which is sub.
		model.addSignal(signal("in1", "in1", nested ? "sub" : "d1", nested ? "a" : "input"));
		holder.addSignal(signal("d1", "output", "d2", "input"));
		model.addSignal(signal(nested ? "sub" : "d2", nested ? "b" : "output", "out1", "out1"));
		// The XML sits beside m.mdl with the same base name, where the run finds it when no -x
		// option is given.
		XmlReaderWriter.writeXmlModel(model, new File(tmp.getRoot(), "m.mdlxml"));
		return mdl;
	}

	/**
	 * With isStart true (out1) the wire point is an input, the simulink point an output and the
	 * IoFile name gets a .salt suffix; with false (in1) the directions flip and the file name is
	 * m_in1.
	 */
	private static Block port(String name, boolean isStart) {
		InterfaceBlock ib = new InterfaceBlock();
		ib.setName(name);
		ib.setEntityName("wire");
		ib.setIsStart(isStart);
		ib.addConnectionPoint(point(name, isStart ? PortDirection.INPUT : PortDirection.OUTPUT, "wire"));
		ib.addConnectionPoint(point(name + "_simulink", isStart ? PortDirection.OUTPUT : PortDirection.INPUT, "simulink"));
		IoFile io = new IoFile();
		io.setPortname(name);
		io.setFilename("m_" + name + (isStart ? "" : ".salt"));
		ib.addIoFile(io);
		Block b = new Block();
		b.setInterfaceBlock(ib);
		return b;
	}

	/**
	 * Every delay is 8 bits wide with depth 2, and has wire points named input and output, the
	 * port names the signals refer to.
	 */
	private static Block delay(String name, String entity) {
		LibraryBlock lb = new LibraryBlock();
		lb.setName(name);
		lb.setEntityName(entity);
		lb.addGeneric(generic("width", "8"));
		lb.addGeneric(generic("depth", "2"));
		lb.addConnectionPoint(point("input", PortDirection.INPUT, "wire"));
		lb.addConnectionPoint(point("output", PortDirection.OUTPUT, "wire"));
		Block b = new Block();
		b.setLibraryBlock(lb);
		return b;
	}

	/**
	 * Each point is an 8-bit INT in domain clk, and role becomes its type (wire, simulink, clock
	 * or complex); callers overwrite width, domain or data type afterwards where needed.
	 */
	private static ConnectionPoint point(String name, PortDirection direction, String role) {
		ConnectionPoint cp = new ConnectionPoint();
		cp.setName(name);
		cp.setDirection(direction);
		cp.setBwl(8);
		cp.setDataType(PortType.INT);
		cp.setClockdomain("clk");
		cp.setType(role);
		return cp;
	}

	private static Generic generic(String name, String value) {
		Generic g = new Generic();
		g.setName(name);
		g.setValue(value);
		return g;
	}

	/**
	 * Arguments run source block, source port, destination block, destination port, the same order
	 * as the rows of wires further down.
	 */
	private static Signal signal(String srcBlock, String srcPort, String dstBlock, String dstPort) {
		Signal s = new Signal();
		Src src = new Src();
		src.setBlock(srcBlock);
		src.setPort(srcPort);
		s.setSrc(src);
		Dst dst = new Dst();
		dst.setBlock(dstBlock);
		dst.setPort(dstPort);
		s.setDst(dst);
		return s;
	}

	/**
	 * The .mdl path is the only positional argument, and the log goes to tmp/log.txt, which tests
	 * use as the assertion message.
	 */
	private int run(File mdl) {
		return Main.run(new String[] { mdl.getPath(), "--logfile", new File(tmp.getRoot(), "log.txt").getPath() });
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesTheVhdlOfTheModelsModuleSystem() throws Exception {
		File mdl = model("alt_dspbuilder_delay", "off", false);
		int exit = run(mdl);
		// The log text is the failure message, so a wrong exit flag shows its cause.
		assertEquals(read("log.txt"), ReturnFlags.EVERYTHING_WENT_FINE, exit);
		String vhdl = read("db/m.vhd");
		assertTrue(vhdl, vhdl.contains("entity m is") && vhdl.contains("in1") && vhdl.contains("out1"));
		assertTrue(vhdl, vhdl.contains(": alt_dspbuilder_delay"));
		assertFalse(new File(tmp.getRoot(), "db/tb_m.vhd").exists());

		// Analyses the same file through the factory directly, to check the module system it
		// builds and not just the VHDL text.
		MdlFactory factory = new MdlFactory();
		factory.setLibrarian(LibrarianFactory.getLibrarian(null, null, null));
		MessageCollectorLogger logger = new MessageCollectorLogger();
		Collection<ICatalogCard> cards = factory.analyseFile(mdl, logger);
		// The first catalog card's element class is instantiated to get the module for model m.
		IModule system = (IModule) cards.iterator().next().getObject(IElementClass.class).newInstance();
		IModuleSystem2 inside = system.getExtension(IModuleSystem2.class);
		// two delays, two ports and the clock input of domain clk; three signals and two clocks
		assertEquals(5, inside.getModules().size());
		assertEquals(5, inside.getConnections().size());
		List<String> points = new ArrayList<String>();
		for (IConnectionPoint cp : system.getConnectionPoints()) {
			points.add(cp.getName() + ":" + cp.getType());
		}
		// containsAll lets extra points pass, so only in1, out1 and the clock input clk are
		// required.
		assertTrue(points.toString(), points.containsAll(java.util.Arrays.asList("in1:wire", "out1:wire", "clk:clock")));
	}

	@Test
	public void theXmlGivenByXIsRead() throws Exception {
		File mdl = model("alt_dspbuilder_delay", "off", false);
		// The XML is moved into other/, so the run can succeed only by reading it through -x; the
		// VHDL then lands in other/db, beside the XML.
		File xml = new File(tmp.newFolder("other"), "m.mdlxml");
		assertTrue(new File(tmp.getRoot(), "m.mdlxml").renameTo(xml));
		int exit = Main.run(new String[] { mdl.getPath(), "-x", xml.getPath(), "--logfile", new File(tmp.getRoot(), "log.txt").getPath() });
		assertEquals(read("log.txt"), ReturnFlags.EVERYTHING_WENT_FINE, exit);
		assertTrue(read("other/db/m.vhd").contains("entity m is"));
	}

	@Test
	public void theTestBenchParameterBuildsTheTestBench() throws Exception {
		assertEquals(ReturnFlags.EVERYTHING_WENT_FINE, run(model("alt_dspbuilder_delay", "on", false)));
		String tb = read("db/tb_m.vhd");
		assertTrue(tb, tb.contains("alt_dspbuilder_testbench_clock") && tb.contains("alt_dspbuilder_testbench_salt")
				&& tb.contains("alt_dspbuilder_testbench_capture") && tb.contains(": m"));
	}

	@Test
	public void aOneBitPortIsStdLogic() throws Exception {
		File mdl = model("alt_dspbuilder_delay", "on", false);
		File xml = new File(tmp.getRoot(), "m.mdlxml");
		Model model = XmlReaderWriter.readXMLModel(xml);
		// d2 becomes a bus splitter whose bit 7 feeds out1, a single bit
		LibraryBlock split = model.getBlock()[2].getLibraryBlock();
		split.setEntityName("alt_dspbuilder_bus_splitter");
		// Point 1 of d2 is its output; renaming it out7 and pointing signal 2 at out7 keeps d2
		// linked to out1.
		split.getConnectionPoint()[1].setName("out7");
		model.getSignal()[2].getSrc().setPort("out7");
		// Block 3 is out1; both its wire and simulink points become one-bit BIT, which must appear
		// as std_logic in the model entity and in the test bench.
		for (ConnectionPoint cp : model.getBlock()[3].getInterfaceBlock().getConnectionPoint()) {
			cp.setDataType(PortType.BIT);
			cp.setBwl(1);
		}
		XmlReaderWriter.writeXmlModel(model, xml);
		assertEquals(ReturnFlags.EVERYTHING_WENT_FINE, run(mdl));
		String vhdl = read("db/m.vhd");
		assertTrue(vhdl, vhdl.contains("out1 : out std_logic;") && vhdl.contains("input : in std_logic;"));
		assertTrue(read("db/tb_m.vhd"), read("db/tb_m.vhd").contains("out1 : out std_logic;"));
	}

	@Test
	public void aSubsystemIsWrittenAsItsOwnEntity() throws Exception {
		assertEquals(ReturnFlags.EVERYTHING_WENT_FINE, run(model("alt_dspbuilder_delay", "off", true)));
		String top = read("db/m.vhd");
		String sub = read("db/m_sub.vhd");
		// The top level instantiates sub as entity m_sub, model name and subsystem name joined,
		// and no longer holds a delay instance itself.
		assertTrue(top, top.contains("sub : m_sub") && !top.contains(": alt_dspbuilder_delay"));
		assertTrue(sub, sub.contains("entity m_sub is") && sub.contains("a : in") && sub.contains("b : out")
				&& sub.contains("d2 : alt_dspbuilder_delay"));
	}

	@Test
	public void aBlockNamedAfterAReservedWordGetsALegalInstanceName() throws Exception {
		File mdl = model("alt_dspbuilder_delay", "off", false);
		File xml = new File(tmp.getRoot(), "m.mdlxml");
		Model model = XmlReaderWriter.readXMLModel(xml);
		// Block 2 (d2) is renamed not, together with signal 1 into it and signal 2 out of it, so
		// the only change is a reserved word as block name; its instance comes out as not_1.
		model.getBlock()[2].getLibraryBlock().setName("not");
		model.getSignal()[1].getDst().setBlock("not");
		model.getSignal()[2].getSrc().setBlock("not");
		XmlReaderWriter.writeXmlModel(model, xml);
		assertEquals(ReturnFlags.EVERYTHING_WENT_FINE, run(mdl));
		assertTrue(read("db/m.vhd"), read("db/m.vhd").contains("not_1 : alt_dspbuilder_delay"));
	}

	@Test
	public void errorPaths() throws Exception {
		File mdl = model("no_such_entity", "off", false);
		// An unknown entity stops the flow, and the log names the entity and version latest.
		assertEquals(ReturnFlags.FLOW_INTERRUPTED, run(mdl));
		assertTrue(read("log.txt"), read("log.txt").contains("Entity 'no_such_entity' (Version latest) not found in librarian."));

		// the model changed after its XML was written
		Files.write(mdl.toPath(), "Model { Name \"m2\" }".getBytes(StandardCharsets.UTF_8));
		// Backdates the XML by 10000 ms so it is older than the changed model; the run then stops
		// and asks for m.mdlxml to be refreshed.
		new File(tmp.getRoot(), "m.mdlxml").setLastModified(mdl.lastModified() - 10000);
		assertEquals(ReturnFlags.FLOW_INTERRUPTED, run(mdl));
		assertTrue(read("log.txt"), read("log.txt").contains("needs to be refreshed (m.mdlxml)"));

		// the model file itself is gone
		mdl.delete();
		// With the .mdl gone the run fails as a command-line error, with or without the XML; an
		// unknown --loglevel value gives the same flag.
		assertEquals(ReturnFlags.COMMAND_LINE_ERROR, run(mdl));
		new File(tmp.getRoot(), "m.mdlxml").delete();
		assertEquals(ReturnFlags.COMMAND_LINE_ERROR, run(mdl));
		assertEquals(ReturnFlags.COMMAND_LINE_ERROR, Main.run(new String[] { mdl.getPath(), "--loglevel", "loud" }));
	}
	/** A library block with generics "name=value" and connection points "name:in|out[:role[:width[:domain]]]". */
	private static Block library(String name, String entity, String[] generics, String... points) {
		LibraryBlock lb = new LibraryBlock();
		lb.setName(name);
		lb.setEntityName(entity);
		for (String g : generics) {
			// Splits at the first '=', so "operator=>" gives name operator and value ">", and
			// "contents=[1,2]" keeps its comma.
			lb.addGeneric(generic(g.substring(0, g.indexOf('=')), g.substring(g.indexOf('=') + 1)));
		}
		for (String p : points) {
			// Defaults fill the fields the spec leaves out: "q:out:wire:16" gives q, out, wire,
			// 16, clk, and "ena:in:wire:1:fast" also sets the domain to fast.
			String[] f = { "", "", "wire", "8", "clk" };
			String[] given = p.split(":");
			System.arraycopy(given, 0, f, 0, given.length);
			// Anything other than "in" becomes an output.
			ConnectionPoint cp = point(f[0], f[1].equals("in") ? PortDirection.INPUT : PortDirection.OUTPUT, f[2]);
			cp.setBwl(Integer.parseInt(f[3]));
			cp.setClockdomain(f[4]);
			// A complex role also switches the data type to CXINT.
			if (f[2].equals("complex")) {
				cp.setDataType(PortType.CXINT);
			}
			lb.addConnectionPoint(cp);
		}
		Block b = new Block();
		b.setLibraryBlock(lb);
		return b;
	}

	@Test
	public void blocksetEntitiesBecomeWiredInstances() throws Exception {
		File mdl = tmp.newFile("m.mdl");
		Model model = emptyModel(mdl);
		// the counter runs on the PLL's first output
		Clockdomain fast = new Clockdomain();
		fast.setName("fast");
		fast.setPeriod("5 ns");
		fast.setPhaseDelay("0 ns");
		// The fast domain has no clock name or reset of its own; its clock is output clk0 of the
		// block named pll.
		PllPort pllPort = new PllPort();
		pllPort.setPllName("pll");
		pllPort.setOutputPortName("clk0");
		fast.setPllPort(pllPort);
		model.addClockdomain(fast);
		// port name, width, domain; x, y and s are the inputs
		for (String p : new String[] { "x:8:clk", "y:8:clk", "s:1:clk", "sum:9:clk", "pick:16:clk", "gt:1:clk", "count:8:fast", "re:17:clk" }) {
			String[] f = p.split(":");
			// The contains call is a substring test on "x y s": x, y and s get false and act as
			// inputs like in1, while sum, pick, gt, count and re are not substrings and get true.
			Block b = port(f[0], !"x y s".contains(f[0]));
			for (ConnectionPoint cp : b.getInterfaceBlock().getConnectionPoint()) {
				cp.setBwl(Integer.parseInt(f[1]));
				cp.setClockdomain(f[2]);
			}
			model.addBlock(b);
		}
		model.addBlock(library("add", "alt_dspbuilder_parallel_adder", new String[] { "width=8", "number_inputs=2" },
				"data0:in", "data1:in", "result:out:wire:9"));
		model.addBlock(library("mul", "alt_dspbuilder_multiplier", new String[] { "widtha=8", "widthb=8", "pipeline=1" },
				"dataa:in", "datab:in", "result:out:wire:16"));
		model.addBlock(library("ram", "alt_dspbuilder_single_ram", new String[] { "width=16", "addrwidth=8", "contents=[1,2]" },
				"data:in:wire:16", "address:in", "wren:in:wire:1", "q:out:wire:16"));
		model.addBlock(library("mux", "alt_dspbuilder_multiplexer", new String[] { "width=16", "number_inputs=2" },
				"sel:in:wire:1", "in0:in:wire:16", "in1:in:wire:16", "output:out:wire:16"));
		model.addBlock(library("cmp", "alt_dspbuilder_comparator", new String[] { "width=8", "operator=>" },
				"dataa:in", "datab:in", "result:out:wire:1"));
		model.addBlock(library("n", "alt_dspbuilder_logical_bit_op", new String[0], "input:in:wire:1", "output:out:wire:1"));
		model.addBlock(library("cnt", "alt_dspbuilder_counter", new String[] { "width=8", "modulus=200" },
				"ena:in:wire:1:fast", "output:out:wire:8:fast"));
		// The PLL block has no connection points; its clock input and clk0 output still appear in
		// the VHDL, as the expected table checks.
		model.addBlock(library("pll", "alt_dspbuilder_pll", new String[] { "num_clocks=1", "clock_mult=[2]", "clock_divide=[1]" }));
		model.addBlock(library("ri", "alt_dspbuilder_real_imag_to_complex", new String[] { "width=8" },
				"real:in", "imag:in", "output:out:complex"));
		model.addBlock(library("prod", "alt_dspbuilder_product_complex", new String[] { "width=8", "pipeline=1" },
				"a:in:complex", "b:in:complex", "output:out:complex:17"));
		model.addBlock(library("split", "alt_dspbuilder_complex_to_real_imag", new String[] { "width=17" },
				"input:in:complex:17", "real:out:wire:17", "imag:out:wire:17"));
		// Port blocks use their own name as port, so { "x", "x", "add", "data0" } wires port x to
		// the adder; ri's output feeds both inputs of prod.
		String[][] wires = { { "x", "x", "add", "data0" }, { "y", "y", "add", "data1" }, { "add", "result", "sum", "sum" },
				{ "x", "x", "mul", "dataa" }, { "y", "y", "mul", "datab" }, { "mul", "result", "ram", "data" },
				{ "x", "x", "ram", "address" }, { "s", "s", "ram", "wren" }, { "mul", "result", "mux", "in0" },
				{ "ram", "q", "mux", "in1" }, { "s", "s", "mux", "sel" }, { "mux", "output", "pick", "pick" },
				{ "x", "x", "cmp", "dataa" }, { "y", "y", "cmp", "datab" }, { "cmp", "result", "n", "input" }, { "n", "output", "gt", "gt" },
				{ "s", "s", "cnt", "ena" }, { "cnt", "output", "count", "count" }, { "x", "x", "ri", "real" },
				{ "y", "y", "ri", "imag" }, { "ri", "output", "prod", "a" }, { "ri", "output", "prod", "b" },
				{ "prod", "output", "split", "input" }, { "split", "real", "re", "re" } };
		for (String[] w : wires) {
			model.addSignal(signal(w[0], w[1], w[2], w[3]));
		}
		XmlReaderWriter.writeXmlModel(model, new File(tmp.getRoot(), "m.mdlxml"));

		int exit = run(mdl);
		assertEquals(read("log.txt"), ReturnFlags.EVERYTHING_WENT_FINE, exit);
		String vhdl = read("db/m.vhd");
		// each instance: its entity, generics and nets
		String[][] expected = { { "add", "alt_dspbuilder_parallel_adder", "width => 8", "data0 => x_1_output", "data1 => y_1_output", "result => add_result" },
				{ "mul", "alt_dspbuilder_multiplier", "widtha => 8", "widthb => 8", "clock => clk_source_clock_out", "result => mul_result" },
				{ "ram", "alt_dspbuilder_single_ram", "addrwidth => 8", "width => 16", "data => mul_result", "address => x_1_output", "wren => s_1_output", "q => ram_q" },
				{ "mux", "alt_dspbuilder_multiplexer", "width => 16", "sel => s_1_output", "in0 => mul_result", "in1 => ram_q", "output => mux_output" },
				{ "cmp", "alt_dspbuilder_comparator", "width => 8", "dataa => x_1_output", "result => cmp_result" },
				{ "cnt", "alt_dspbuilder_counter", "width => 8", "clock => pll_clk0", "aclr => pll_aclr0", "ena => s_1_output" },
				{ "pll", "alt_dspbuilder_pll", "clock => clk_source_clock_out", "clk0 => pll_clk0" },
				{ "prod", "alt_dspbuilder_product_complex", "width => 8", "a_real => ri_output_real", "b_imag => ri_output_imag", "output_real => prod_output_real" },
				{ "split", "alt_dspbuilder_complex_to_real_imag", "width => 17", "input_real => prod_output_real", "real => split_real" },
				{ "sum_1", "alt_dspbuilder_port", "input => add_result", "output => sum" } };
		for (String[] e : expected) {
			// An instance starts with a tab, its label, " : " and its entity; its text runs to the
			// first ");" and newline after that, and every expected fragment must lie inside it.
			int at = vhdl.indexOf("\t" + e[0] + " : " + e[1]);
			assertTrue(e[0] + "\n" + vhdl, at >= 0);
			String instance = vhdl.substring(at, vhdl.indexOf(");\n", at));
			for (int k = 2; k < e.length; k++) {
				assertTrue(instance, instance.contains(e[k]));
			}
		}
		// the negation is written inline
		assertTrue(vhdl, vhdl.contains("n_output <= not(cmp_result(0));"));
		// the counter's domain has no clock input of its own: the PLL drives it
		assertTrue(vhdl, vhdl.contains("clock : in std_logic;") && !vhdl.contains("fast"));
	}
}
