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
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configureLibrarian() {
		// the librarian stand-in learns its providers and factories from these settings
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		System.setProperty("librarian.factories", MdlFactory.class.getName());
	}

	/**
	 * A model in1 -> d1 -> d2 -> out1 of two delays in clock domain clk, with its .mdlxml; nested puts
	 * the delays into subsystem sub between its port blocks a and b.
	 */
	private File model(String secondEntity, String testbench, boolean nested) throws Exception {
		File mdl = tmp.newFile("m.mdl");
		Files.write(mdl.toPath(), "Model { Name \"m\" }".getBytes(StandardCharsets.UTF_8));
		Model model = new Model();
		model.setName("m");
		model.setChecksum(FileChecksum.getChecksum(mdl));
		Clockdomain clk = new Clockdomain();
		clk.setName("clk");
		clk.setClockName("clock");
		clk.setReset("aclr");
		clk.setPeriod("10 ns");
		clk.setPhaseDelay("0 ns");
		model.addClockdomain(clk);
		model.addBlock(port("in1", false));
		SystemType holder = model;
		if (nested) {
			com.torrazo.dspbuilder.mdlxml.component_gen.System sub = new com.torrazo.dspbuilder.mdlxml.component_gen.System();
			sub.setName("sub");
			sub.addConnectionPoint(point("a", PortDirection.INPUT, "wire"));
			sub.addConnectionPoint(point("b", PortDirection.OUTPUT, "wire"));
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
		holder.addBlock(delay("d2", secondEntity));
		model.addBlock(port("out1", true));
		SimulinkBlock tb = new SimulinkBlock();
		tb.setName("TestBench");
		tb.addGeneric(generic("enable", testbench));
		Block b = new Block();
		b.setSimulinkBlock(tb);
		model.addBlock(b);
		model.addSignal(signal("in1", "in1", nested ? "sub" : "d1", nested ? "a" : "input"));
		holder.addSignal(signal("d1", "output", "d2", "input"));
		model.addSignal(signal(nested ? "sub" : "d2", nested ? "b" : "output", "out1", "out1"));
		XmlReaderWriter.writeXmlModel(model, new File(tmp.getRoot(), "m.mdlxml"));
		return mdl;
	}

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
		assertEquals(read("log.txt"), ReturnFlags.EVERYTHING_WENT_FINE, exit);
		String vhdl = read("db/m.vhd");
		assertTrue(vhdl, vhdl.contains("entity m is") && vhdl.contains("in1") && vhdl.contains("out1"));
		assertTrue(vhdl, vhdl.contains(": alt_dspbuilder_delay"));
		assertFalse(new File(tmp.getRoot(), "db/tb_m.vhd").exists());

		MdlFactory factory = new MdlFactory();
		factory.setLibrarian(LibrarianFactory.getLibrarian(null, null, null));
		MessageCollectorLogger logger = new MessageCollectorLogger();
		Collection<ICatalogCard> cards = factory.analyseFile(mdl, logger);
		IModule system = (IModule) cards.iterator().next().getObject(IElementClass.class).newInstance();
		IModuleSystem2 inside = system.getExtension(IModuleSystem2.class);
		// two delays, two ports and the clock input of domain clk; three signals and two clocks
		assertEquals(5, inside.getModules().size());
		assertEquals(5, inside.getConnections().size());
		List<String> points = new ArrayList<String>();
		for (IConnectionPoint cp : system.getConnectionPoints()) {
			points.add(cp.getName() + ":" + cp.getType());
		}
		assertTrue(points.toString(), points.containsAll(java.util.Arrays.asList("in1:wire", "out1:wire", "clk:clock")));
	}

	@Test
	public void theXmlGivenByXIsRead() throws Exception {
		File mdl = model("alt_dspbuilder_delay", "off", false);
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
		split.getConnectionPoint()[1].setName("out7");
		model.getSignal()[2].getSrc().setPort("out7");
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
		assertTrue(top, top.contains("sub : m_sub") && !top.contains(": alt_dspbuilder_delay"));
		assertTrue(sub, sub.contains("entity m_sub is") && sub.contains("a : in") && sub.contains("b : out")
				&& sub.contains("d2 : alt_dspbuilder_delay"));
	}

	@Test
	public void errorPaths() throws Exception {
		File mdl = model("no_such_entity", "off", false);
		assertEquals(ReturnFlags.FLOW_INTERRUPTED, run(mdl));
		assertTrue(read("log.txt"), read("log.txt").contains("Entity 'no_such_entity' (Version latest) not found in librarian."));

		// the model changed after its XML was written
		Files.write(mdl.toPath(), "Model { Name \"m2\" }".getBytes(StandardCharsets.UTF_8));
		new File(tmp.getRoot(), "m.mdlxml").setLastModified(mdl.lastModified() - 10000);
		assertEquals(ReturnFlags.FLOW_INTERRUPTED, run(mdl));
		assertTrue(read("log.txt"), read("log.txt").contains("needs to be refreshed (m.mdlxml)"));

		new File(tmp.getRoot(), "m.mdlxml").delete();
		assertEquals(ReturnFlags.COMMAND_LINE_ERROR, run(mdl));
		assertEquals(ReturnFlags.COMMAND_LINE_ERROR, Main.run(new String[] { mdl.getPath(), "--loglevel", "loud" }));
	}
}
