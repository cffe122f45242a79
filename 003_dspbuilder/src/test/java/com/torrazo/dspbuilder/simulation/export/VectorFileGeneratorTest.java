/*
 * Checks the vector file that VectorFileGenerator.generate writes for a model: start, stop and
 * interval times, clock and reset patterns, and the bit patterns of an input block's data file.
 * Each model is created in Cache under its own name and given a file in the temporary folder. It
 * also gets a simdata script in its testbench folder, which must set SimulationTime.
 */
package com.torrazo.dspbuilder.simulation.export;

import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.Mask;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Vector files of a model in a folder made here, with its default base clock.
 */
public class VectorFileGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void model(String name, String simdata) throws Exception {
		Model m = Cache.createModel(name);
		m.setFilename(new File(folder.getRoot(), name + ".mdl").getPath());
		// Sets up the model's clocks, here only the default base clock, before anything is
		// generated.
		m.calculateClocks();
		File tb = new File(m.getAbsoluteTestbenchPath());
		tb.mkdirs();
		Files.write(new File(tb, name + ".simdata.tcl").toPath(), simdata.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void generateWritesTheTimesAndTheClockAndResetPatterns() throws Exception {
		// The Other line has no effect on the checked output; only SimulationTime matters here.
		model("vfg1", "set Other {1}\nset SimulationTime {120000 ps}\n");
		String vec = new String(Files.readAllBytes(new File(VectorFileGenerator.generate("vfg1")).toPath()), StandardCharsets.UTF_8)
				.replace("\r", "");
		// 120000 ps appears as STOP 120, so times are written in nanoseconds.
		assertTrue(vec, vec.contains("START 0;\nSTOP 120;\nINTERVAL 10;\n"));
		assertTrue(vec, vec.contains("INPUTS Clock;\nPATTERN\n1 0 ;\n"));
		assertTrue(vec, vec.contains("INPUTS aclr;\nPATTERN\n0>0\n0>1;\n"));
	}

	@Test
	public void inputBlockDataReachesTheVectorFile() throws Exception {
		model("vfg3", "set SimulationTime {0.1 us}\n");
		List<Object> init = Arrays.asList(Mask.init("BlockFactory", "com.torrazo.dspbuilder.blockset.iobus.Input", "vfg3", "vfg3/In1",
				new Object[] {"Signed Integer", 8.0, 0.0, "off", "", "Input", ""}));
		Model m = Cache.getModel("vfg3");
		// Connections are reset and types propagated so In1 has its 8-bit type before
		// prepareIOBlock runs.
		m.resetConnections();
		m.propagateTypes("vfg3");
		m.setTestBenchEnabled(true);
		assertTrue(((IOBlock) Cache.getBlock("vfg3/In1")).prepareIOBlock());
		Files.write(new File((String) init.get(init.indexOf("iofile") + 1)).toPath(), "00000011\n00011111\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		String vec = new String(Files.readAllBytes(new File(VectorFileGenerator.generate("vfg3")).toPath()), StandardCharsets.UTF_8)
				.replace("\r", "");
		// On the 8-bit bus In1[7..0] these samples show in hex, as 3 then 1f.
		assertTrue(vec, vec.contains("INPUTS In1[7..0];\nPATTERN\n0>0\n0>3\n20>1f\n;\n"));
	}

	@Test(expected = DSPBuilderException.class)
	public void simdataWithoutSimulationTimeIsRefused() throws Exception {
		// The script sets no SimulationTime, so generate has no stop time and throws.
		model("vfg2", "set Other {1}\n");
		VectorFileGenerator.generate("vfg2");
	}
}
