package com.torrazo.dspbuilder.simulation.export;

import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.Model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Vector files of a model in a folder made here; the model has only its default base clock.
 */
public class VectorFileGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void model(String name, String simdata) throws Exception {
		Model m = Cache.createModel(name);
		m.setFilename(new File(folder.getRoot(), name + ".mdl").getPath());
		m.calculateClocks();
		File tb = new File(m.getAbsoluteTestbenchPath());
		tb.mkdirs();
		Files.write(new File(tb, name + ".simdata.tcl").toPath(), simdata.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void generateWritesTheTimesAndTheClockAndResetPatterns() throws Exception {
		model("vfg1", "set Other {1}\nset SimulationTime {0.2 us}\n");
		String vec = new String(Files.readAllBytes(new File(VectorFileGenerator.generate("vfg1")).toPath()), StandardCharsets.UTF_8)
				.replace("\r", "");
		assertTrue(vec, vec.contains("START 0;\nSTOP 200;\nINTERVAL 10;\n"));
		assertTrue(vec, vec.contains("INPUTS Clock;\nPATTERN\n1 0 ;\n"));
		assertTrue(vec, vec.contains("INPUTS aclr;\nPATTERN\n0>0\n0>1;\n"));
	}

	@Test(expected = DSPBuilderException.class)
	public void simdataWithoutSimulationTimeIsRefused() throws Exception {
		model("vfg2", "set Other {1}\n");
		VectorFileGenerator.generate("vfg2");
	}
}
