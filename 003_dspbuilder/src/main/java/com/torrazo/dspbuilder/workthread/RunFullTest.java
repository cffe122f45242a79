/*
 * Runs the full verification chain for one model. It generates HDL up to the testbench stage, runs
 * the Simulink simulation when a MATLAB callback is present, runs ModelSim without the GUI, and
 * then compares the outputs if asked. The first failure stops the chain and is stored as the job's
 * exception rather than thrown.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.externalcommands.RunModelsim;
import com.torrazo.dspbuilder.externalcommands.TBDiff;
import com.torrazo.dspbuilder.gui.MatlabCommandCallback;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.util.tbdiff.Difference;
import com.torrazo.dspbuilder.util.tbdiff.DifferenceManager;

import java.io.File;
import java.io.PrintStream;
import java.util.Map;

public class RunFullTest extends ResultJob {
	private MatlabCommandCallback matlab;
	private boolean runCompare;
	private ProjectSettings settings;
	private Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messagelevels;
	private int maxDiffs;


	public RunFullTest(File mdlfile, PrintStream log, MatlabCommandCallback matlab, boolean runCompare, ProjectSettings settings, Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messagelevels, int maxDiffs) {
		super(mdlfile,log);
		this.matlab = matlab;
		this.runCompare = runCompare;
		this.settings = settings;
		this.messagelevels = messagelevels;
		this.maxDiffs = maxDiffs;
	}
	
	@Override
	public void doWork() throws InterruptedException {
		try {
			this.getLogStream().println("Info: Running full comparison");
			// The nested generation job runs synchronously on this thread rather than being
			// queued. Its stored exception is copied over and the chain stops.
			FullHDLGenerationJob job = new FullHDLGenerationJob(this.getMdlFile(),this.getLogStream(),this.matlab,FullHDLGenerationJob.Stage.TESTBENCH,null,this.settings, null);
			job.doWork();
			if (job.getException() != null) {
				this.setException(job.getException());
				return;
			}
			// Without a MATLAB callback the Simulink step is skipped, and ModelSim runs anyway.
			if (matlab != null) {
				RunSimulinkSimulationJob.runSimulinkSimulation(this.getMdlFile(),this.getLogStream(),this.matlab);
			}
			RunModelsim.runModelSim(this.getMdlFile(), this.getLogStream(), false);
			if (runCompare) {
				// Comparison errors are thrown here so that the catch below wraps them the same
				// way as every other failure.
				DifferenceManager messages = TBDiff.runTBDiffListErrors(this.getMdlFile(), this.getLogStream(), messagelevels, maxDiffs);
				if (messages.containsErrors()) {
					this.getLogStream().println("\nError:  Simulink simulation does not match HDL.");
					throw new DSPBuilderException("Comparison Error: " + messages.toString());
				}
			}  
		} catch (Exception e) {
			DSPBuilderException dspe = new DSPBuilderException(e);
			dspe.fillInStackTrace();
			this.setException(dspe);
		}
	}

}
