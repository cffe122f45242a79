/*
 * Background job that compares simulation outputs for one model file. It uses the given message
 * level for each difference type and a cap on how many differences are reported. A failed
 * comparison is recorded as the job's exception and also written to the job's log.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.externalcommands.TBDiff;
import com.torrazo.dspbuilder.util.tbdiff.Difference;
import com.torrazo.dspbuilder.util.tbdiff.DifferenceManager;

import java.io.File;
import java.io.PrintStream;
import java.util.Map;

public class CompareJob extends ResultJob {
	private Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messagelevels;
	private int maxDiffs;
	
	public CompareJob(File mdlfile, PrintStream log, Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messagelevels, int maxDiffs) {
		super(mdlfile, log);
		this.messagelevels = messagelevels;
		this.maxDiffs = maxDiffs;
	}

	@Override
	public void doWork() throws InterruptedException {
		// A false result is the only failure path here, and it is reported through getException
		// rather than thrown.
		if (!TBDiff.runTBDiff(this.getMdlFile(), this.getLogStream(), this.messagelevels, this.maxDiffs)) {
			String err = "Mismatch between ModelSim and Simulink outputs. Please refer to the DSPBuilder trouble-shooting guide for more information.";
			this.setException(new DSPBuilderException(err));
			this.getLogStream().println("Error:  " + err);
		}
	}

}
