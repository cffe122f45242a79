/*
 * Checks the Quartus project that ProjectWriter creates for model m and the readers that turn
 * Quartus reports back into Simulink block paths. model() writes m's XML with library block add1
 * at the top and mult1 inside subsystem Sub. NodeNameMapper reads that XML to map hierarchy names
 * such as m:m_ent:s|m_Sub:u0|mult:mult1 to m/Sub/mult1. report() writes report files in the boxed
 * panel layout the readers parse.
 */
package com.torrazo.dspbuilder.quartusproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.etc.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Quartus II project of model m, through the quartus_sh stand-in, and the reports read from it.
 */
public class QuartusProjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File mdl;
	private File projectDir;

	@Before
	public void model() throws Exception {
		mdl = tmp.newFile("m.mdl");
		// The project directory is derived from the model file but not created here. report() and
		// the writer create it when needed.
		projectDir = MdlXml.getQuartusProjectDir(mdl);
		// m holds library block add1 and subsystem Sub with library block mult1.
		com.torrazo.dspbuilder.mdlxml.component_gen.System sub = new com.torrazo.dspbuilder.mdlxml.component_gen.System();
		sub.setName("Sub");
		sub.setFullName("m/Sub");
		sub.addBlock(library("mult1", "m/Sub/mult1"));
		// A subsystem is added to the model wrapped in a Block, just like a library block.
		Block subBlock = new Block();
		subBlock.setSystem(sub);
		Model model = new Model();
		model.setName("m");
		model.setFullName("m");
		model.addBlock(library("add1", "m/add1"));
		model.addBlock(subBlock);
		XmlReaderWriter.writeXmlModel(model, MdlXml.getXmlFile(mdl));
	}

	private static Block library(String name, String fullName) {
		LibraryBlock lib = new LibraryBlock();
		lib.setName(name);
		lib.setFullName(fullName);
		Block block = new Block();
		block.setLibraryBlock(lib);
		return block;
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Also writes m.qpf naming revision m. Each panel's first line is a title boxed by +----+
	 * borders, and each later line becomes a "; row ;" line. For example, report("drc", "A\nB")
	 * writes "\n+----+\n; A ;\n+----+\n; B ;\n+----+\n" to m.drc.rpt, and the " ; " column
	 * separators come from the panel text itself.
	 */
	private void report(String suffix, String... panels) throws Exception {
		projectDir.mkdir();
		Files.write(new File(projectDir, "m.qpf").toPath(), "PROJECT_REVISION = \"m\"\n".getBytes());
		StringBuilder text = new StringBuilder();
		for (String panel : panels) {
			String[] lines = panel.split("\n");
			text.append("\n+----+\n; ").append(lines[0]).append(" ;\n+----+\n");
			for (int i = 1; i < lines.length; i++) {
				text.append("; ").append(lines[i]).append(" ;\n");
			}
			text.append("+----+\n");
		}
		Files.write(new File(projectDir, "m." + suffix + ".rpt").toPath(), text.toString().getBytes());
	}

	@Test
	public void createsProjectWithClocksAddScriptAndQip() throws Exception {
		// A hex file beside the model, expected in the .qip as a HEX_FILE.
		tmp.newFile("table.hex");
		File importDir = MdlXml.getImportDirectory(mdl);
		importDir.mkdir();
		// The imported block's add script is expected both as a TCL_SCRIPT_FILE in the .qip and,
		// once sourced, as its VHDL_FILE line in the .qsf.
		Files.write(new File(importDir, "fir_add.tcl").toPath(), "set_global_assignment -name VHDL_FILE fir.vhd\n".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any message from the writer fails the test.
		ProjectWriter writer = new ProjectWriter(message -> fail(message.toString()), new PrintStream(out));
		writer.setProjectDir(projectDir);
		writer.setProjectName("m");
		writer.setMdlFile(mdl);
		// clk has a period of 1.0E-8 s, which appears in the SDC as "-period 10ns". The test
		// expects no line for slow.
		List<Pair<String, Double>> clocks = Arrays.asList(new Pair<String, Double>("clk", 1.0E-8),
				new Pair<String, Double>("slow", 0.01));
		writer.setProjectSettings(new ProjectSettings("Cyclone II", "EP2C35F672C6", false, 0, "", clocks));
		assertTrue(out.toString(), writer.createProject());
		writer.createSdcFile();

		String qip = read(MdlXml.getQuartusQIP(mdl));
		assertTrue(qip, qip.contains("SOURCE_FILE [file join $::quartus(qip_path) \"m.mdl\" ]"));
		assertTrue(qip, qip.contains("SOURCE_FILE [file join $::quartus(qip_path) \"m.mdlxml\" ]"));
		assertTrue(qip, qip.contains("HEX_FILE [file join $::quartus(qip_path) \"table.hex\" ]"));
		assertTrue(qip, qip.contains("TCL_SCRIPT_FILE [file join $::quartus(qip_path) \"" + importDir.getName() + "/fir_add.tcl\" ]"));
		String add = read(MdlXml.getQuartysAddScript(mdl));
		assertTrue(add, add.contains("set_global_assignment -name QIP_FILE [file join $mdldir \"m.qip\" ]"));
		// quartus_sh ran the project script, which sourced the add script and the imported block's.
		String qsf = read(new File(projectDir, "m.qsf"));
		assertTrue(qsf, qsf.contains("set_global_assignment -name FAMILY {Cyclone II}"));
		// The .qsf holds the canonical path of m.qip, so the expected value is built from the
		// canonical temp folder.
		assertTrue(qsf, qsf.contains("set_global_assignment -name QIP_FILE " + new File(tmp.getRoot().getCanonicalFile(), "m.qip").getPath()));
		assertTrue(qsf, qsf.contains("set_global_assignment -name VHDL_FILE fir.vhd"));
		String sdc = read(new File(projectDir, "m.sdc"));
		assertTrue(sdc, sdc.contains("create_clock -name {clk} -period 10ns [get_ports {clk}]"));
		assertFalse(sdc, sdc.contains("slow"));
	}

	@Test
	public void readsDesignRuleViolationsAsSimulinkPaths() throws Exception {
		// Summary totals of zero let the read succeed. Of the two medium rows, only the node
		// inside m's hierarchy is expected, as m/Sub/mult1, under its rule name.
		report("drc", "Design Assistant Summary\nTotal Critical Violations ; 0\nTotal High Violations ; 0",
				"Medium Violations\nRule ; Name\nRule R102: reset ; m:m_ent:s|m_Sub:u0|mult:mult1\nRule R102: reset ; a|b|c");
		DrcViolations violations = new DrcReportReader(message -> { }, mdl, new NodeNameMapper(mdl)).getDrcViolations();
		assertEquals(Collections.singletonMap("Rule R102: reset", Arrays.asList("m/Sub/mult1")), violations.getMediumViolationsMap());
	}

	@Test
	public void readsResourceUsageAndCriticalPaths() throws Exception {
		// Row order is kept, so index 1 is mult1, whose full hierarchy name maps to the names m,
		// Sub and mult1 with counts 20 and 2.
		report("fit", "Fitter Resource Utilization by Entity\nCompilation Hierarchy Node ; Logic Cells ; M4Ks ; Full Hierarchy Name ; Library Name"
				+ "\n|adder:add1| ; 10 ; 0 ; m:m_ent:s|adder:add1 ; work\n|mult:mult1| ; 20 ; 2 ; m:m_ent:s|m_Sub:u0|mult:mult1 ; work");
		// Of the two setup paths, only the first is expected back. Its bit-level nodes q[0] and
		// r[3] map to the block paths m/add1 and m/Sub/mult1, and its slack stays the string
		// 1.234.
		report("sta", "Slow Model Setup: 'clk'\nSlack ; From Node ; To Node ; Launch Clock"
				+ "\n1.234 ; m:m_ent:s|adder:add1|q[0] ; m:m_ent:s|m_Sub:u0|mult:mult1|r[3] ; clk\n2.0 ; a|b|c ; m:m_ent:s|adder:add1|q[1] ; clk");
		ResourceUsageReader reader = new ResourceUsageReader(message -> { }, mdl, new NodeNameMapper(mdl));
		ResourceUsage usage = reader.getResourceUsage();
		assertEquals(Arrays.asList("Logic Cells", "M4Ks"), usage.getResourceTypes());
		ResourceUsage.ModuleResourceUsage mult = usage.getModuleResourceUsage().get(1);
		assertEquals(Arrays.asList("m", "Sub", "mult1"), mult.getHeirarchyNames());
		assertEquals(Arrays.asList("20", "2"), mult.getResourceCounts());
		List<TimingPath> paths = reader.getCriticalPaths();
		assertEquals(1, paths.size());
		assertEquals(Arrays.asList("m/add1", "m/Sub/mult1"), paths.get(0).getNodes());
		assertEquals("1.234", paths.get(0).getSlack());
	}

	@Test
	public void reportWithViolationsOrMissingFails() throws Exception {
		// A nonzero High Violations total makes getDrcViolations throw "High Violations!" instead
		// of returning.
		report("drc", "Design Assistant Summary\nTotal Critical Violations ; 0\nTotal High Violations ; 2",
				"High Violations\nRule ; Name\nRule C101: gated clock ; m:m_ent:s|adder:add1");
		try {
			new DrcReportReader(message -> { }, mdl, new NodeNameMapper(mdl)).getDrcViolations();
			fail();
		} catch (DSPBuilderException e) {
			assertEquals("High Violations!", e.getMessage());
		}
		// No fitter report was written in this test, so reading resource usage must fail with a
		// message starting "Can't read".
		new File(projectDir, "m.drc.rpt").delete();
		try {
			new ResourceUsageReader(message -> { }, mdl, new NodeNameMapper(mdl)).getResourceUsage();
			fail();
		} catch (DSPBuilderException e) {
			assertTrue(e.getMessage().startsWith("Can't read"));
		}
	}

	@Test
	public void unreadableModelXmlIsADSPBuilderException() throws Exception {
		// With the model XML removed, the mapper cannot resolve any node and throws a
		// DSPBuilderException.
		MdlXml.getXmlFile(mdl).delete();
		try {
			new NodeNameMapper(mdl).getSimulinkPath("m:m_ent:s|adder:add1");
			fail();
		} catch (DSPBuilderException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Could not read model XML"));
		}
	}
}
