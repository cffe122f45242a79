/*
 * Runs RunSimulinkSimulationJob against a MatlabCommandCallback whose listener records each
 * command and answers it with a fixed string. An "OK" answer must let the job finish without an
 * exception and log success. An error answer must make the job fail with "Simulation Error.". A
 * second test reads an answer through the callback's future with a 1 ms timeout.
 */
package com.torrazo.dspbuilder.workthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.gui.MatlabCommandCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RunSimulinkSimulationJobTest {
	/**
	 * JUnit creates a new test instance per method, so each test starts with an empty list.
	 */
	private final List<String> commands = new ArrayList<String>();

	/** MATLAB's side of the callback: takes the command and answers it through the event's source. */
	private MatlabCommandCallback matlab(String answer) {
		MatlabCommandCallback callback = new MatlabCommandCallback(null, null);
		callback.addActionListener(e -> {
			commands.add(e.getActionCommand());
			try {
				// getMethod finds only public methods; setAccessible lets the call go through even
				// when the source's class is not public.
				java.lang.reflect.Method setResult = e.getSource().getClass().getMethod("setResult", String.class);
				setResult.setAccessible(true);
				setResult.invoke(e.getSource(), answer);
			} catch (ReflectiveOperationException ex) {
				// A listener cannot throw checked exceptions, so reflection failures are rethrown
				// unchecked.
				throw new IllegalStateException(ex);
			}
		});
		return callback;
	}

	@Test
	public void simulatesThroughMatlabAndFailsOnItsError() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		RunSimulinkSimulationJob job = new RunSimulinkSimulationJob(new File("m.mdl"), new PrintStream(log, true), matlab("OK"));
		job.doWork();
		assertNull(job.getException());
		assertEquals(RunSimulinkSimulationJob.RUN_SIMULATION, commands.get(0));
		assertTrue(log.toString(), log.toString().contains("Info: Simulink simulation successful"));

		// The same log buffer is reused; only the job's exception is checked here.
		job = new RunSimulinkSimulationJob(new File("m.mdl"), new PrintStream(log, true), matlab("Error: m/in1 has no sample time"));
		job.doWork();
		assertEquals("Simulation Error.", job.getException().getMessage());
	}

	@Test
	public void answerAlreadyGivenIsReturnedWithinAShortTimeout() throws Exception {
		// Passing with a 1 ms timeout requires the future to hold the answer by the time get is
		// called.
		assertEquals("OK", matlab("OK").executeMatlabCommand("x").get(1, TimeUnit.MILLISECONDS));
	}
}
