/*
 * Generates the test-bench Tcl script for model m from a simulation-time file and two empty VHDL
 * files, then runs it through RunModelsim. The test checks that the script names the bench, that
 * the model compiles before its bench, and that the run time comes from the data file. A final run
 * without the data file must return -1.
 */
package com.torrazo.dspbuilder.testbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.dspbuilder.externalcommands.RunModelsim;
import com.torrazo.dspbuilder.util.MdlXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test-bench script of model m, run by ModelSim (its stand-in).
 */
public class TestbenchScriptGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scriptCompilesModelThenTestBenchAndRuns() throws Exception {
		File mdl = tmp.newFile("m.mdl");
		// The script compiles from this hdl folder, which the log shows as the "hdl/" prefix.
		File hdl = new File(MdlXml.getTestBenchDir(mdl), "hdl");
		hdl.mkdirs();
		// This time comes back in the log as "run 2 us".
		Files.write(MdlXml.getSIMDATAFile(mdl).toPath(), "set SimulationTime {2 us}\n".getBytes());
		for (String name : new String[] { "tb_m.vhd", "m.vhd" }) {
			new File(hdl, name).createNewFile();
		}
		// Any message the generator reports fails the test.
		assertTrue(TestbenchScriptGenerator.getInstance().generateTestbenchTCL(mdl, message -> fail(message.toString())));
		String script = new String(Files.readAllBytes(MdlXml.getTestBenchFileTcl(mdl).toPath()));
		assertTrue(script, script.contains("set testbench tb_m"));
		assertTrue(script, script.contains("vsim -t ps work.$testbench"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(0, RunModelsim.runModelSim(mdl, new PrintStream(out, true), false));
		String log = out.toString();
		assertTrue(log, log.indexOf("# vcom -93 -work work hdl/m.vhd") < log.indexOf("# vcom -93 -work work hdl/tb_m.vhd"));
		assertTrue(log, log.contains("# run 2 us"));

		// Without the simulation data file, the second run must return -1 rather than 0.
		MdlXml.getSIMDATAFile(mdl).delete();
		assertEquals(-1, RunModelsim.runModelSim(mdl, new PrintStream(out, true), false));
	}
}
