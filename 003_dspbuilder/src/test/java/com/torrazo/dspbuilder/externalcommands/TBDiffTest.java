/*
 * Checks TBDiff's comparison of the capture Simulink writes with the one ModelSim writes for the
 * same port. model() creates m.mdl with a tb_m folder beside it holding a.capture and
 * a.capture.msim. runTBDiff gives a pass or fail boolean, and runTBDiffListErrors gives the
 * Difference list. Each capture is a type line such as INT [4, 0] followed by one binary value per
 * line.
 */
package com.torrazo.dspbuilder.externalcommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.util.tbdiff.Difference;
import com.torrazo.dspbuilder.util.tbdiff.DifferenceManager;
import com.torrazo.dspbuilder.util.tbdiff.ModelSimUnknownMisMatchDifference;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TBDiffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes dir/m.mdl's test bench captures: Simulink's a.capture and ModelSim's a.capture.msim. */
	private File model(String simulink, String modelsim) throws IOException {
		File mdl = tmp.newFile("m.mdl");
		File tb = new File(tmp.getRoot(), "tb_m");
		tb.mkdir();
		Files.write(new File(tb, "a.capture").toPath(), simulink.getBytes());
		Files.write(new File(tb, "a.capture.msim").toPath(), modelsim.getBytes());
		return mdl;
	}

	private List<Difference> errors(File mdl) {
		return TBDiff.runTBDiffListErrors(mdl, null, null, 10).getErrors();
	}

	@Test
	public void equalCapturesMatch() throws IOException {
		assertTrue(TBDiff.runTBDiff(model("INT [4, 0]\n0011\n0100\n", "INT [4, 0]\n0011\n0100\n"), null, null, 10));
	}

	@Test
	public void mismatchIsAnError() throws IOException {
		// One differing row (0100 against 0101) gives exactly one error, whose message quotes the
		// ModelSim value.
		List<Difference> errors = errors(model("INT [4, 0]\n0011\n0100\n", "INT [4, 0]\n0011\n0101\n"));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("0101"));
	}

	@Test
	public void unknownValuesAreCountedAndCanBeDemoted() throws IOException {
		// One XXXX row against 0011 counts as one unknown match reported as an error by default;
		// mapping ModelSimUnknownMisMatchDifference to Info in the third argument turns the result
		// into a pass.
		File mdl = model("INT [4, 0]\n0011\n0100\n", "INT [4, 0]\nXXXX\n0100\n");
		List<Difference> errors = errors(mdl);
		assertEquals(1, errors.size());
		assertEquals("Matched 1 unknown values", errors.get(0).getMessage());
		assertTrue(TBDiff.runTBDiff(mdl, null, Collections.<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL>singletonMap(
				ModelSimUnknownMisMatchDifference.class, DifferenceManager.ERROR_LEVEL.Info), 10));
	}

	@Test
	public void otherTypeIsAnError() throws IOException {
		// The same bits under INT and UINT still fail on the type line alone.
		List<Difference> errors = errors(model("INT [4, 0]\n0011\n", "UINT [4, 0]\n0011\n"));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("Data types do not match"));
	}

	@Test
	public void missingModelSimCaptureIsReported() throws IOException {
		File mdl = model("INT [4, 0]\n0011\n", "INT [4, 0]\n0011\n");
		// With the .msim file removed, runTBDiff returns false.
		new File(tmp.getRoot(), "tb_m/a.capture.msim").delete();
		assertFalse(TBDiff.runTBDiff(mdl, null, null, 10));
	}
}
