/*
 * Runs the Simulink simulation through a MATLAB command callback, either as a queued job or
 * through the static helper that other jobs call directly. The helper blocks until MATLAB replies
 * and treats any reply other than OK, ignoring case, as a failure.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.gui.MatlabCommandCallback;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RunSimulinkSimulationJob extends ResultJob {
	/**
	 * Two MATLAB statements sent as one command: a parameter update, then sim on the root diagram
	 * of the model handle.
	 */
	final static String RUN_SIMULATION = "updateSimulinkParams(GUI,simulinkHandle);sim(bdroot(simulinkHandle));";
	private MatlabCommandCallback matlab;

	public RunSimulinkSimulationJob(File mdlfile, PrintStream log, MatlabCommandCallback matlab){
		super(mdlfile,log);
		this.matlab = matlab;
	}

	@Override
	public void doWork() throws InterruptedException{
		try {
			RunSimulinkSimulationJob.runSimulinkSimulation(this.getMdlFile(),this.getLogStream(),matlab);
		} catch (Exception e) {
			this.setException(new DSPBuilderException(e.getMessage()));
		}
	}

	public static void runSimulinkSimulation(File mdlFile, PrintStream outputStream, MatlabCommandCallback matlab) throws InterruptedException, DSPBuilderException {
		// A null callback makes the simulation a silent no-op, not a failure.
		if(matlab == null) return;
		outputStream.println("Info: Running Simulink simulation");
		Future<String> result = matlab.executeMatlabCommand(RUN_SIMULATION);
		String status;
		try {
			// get blocks until MATLAB finishes, and an InterruptedException while waiting
			// propagates to the caller.
			status = result.get();
		} catch (ExecutionException e) {
			status = "FAIL";
			outputStream.println("Exception from Matlab Callback " + e);
			throw new DSPBuilderException();
		}
		if (!status.equalsIgnoreCase("OK")) throw new DSPBuilderException("Simulation Error.");
		outputStream.println("Info: Simulink simulation successful");
	}
}
