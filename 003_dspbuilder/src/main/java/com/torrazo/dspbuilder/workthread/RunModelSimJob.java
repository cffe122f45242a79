/*
 * Launches ModelSim for the model, in GUI or batch mode as chosen at construction. Any failure is
 * stored as an exception carrying the original message.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.externalcommands.RunModelsim;

import java.io.File;
import java.io.PrintStream;

public class RunModelSimJob extends ResultJob {
	private boolean modelSimGuiMode;

	public RunModelSimJob(File mdlfile, PrintStream log, boolean modelSimGuiMode){
		super(mdlfile,log);
		this.modelSimGuiMode = modelSimGuiMode;
	}
	@Override
	public void doWork() throws InterruptedException {
		this.getLogStream().println("Info: Launching ModelSim");
		try {
			RunModelsim.runModelSim(this.getMdlFile(),this.getLogStream(),this.modelSimGuiMode);
		} catch (Exception e) {
			// Only the message text is carried over, not the original exception object.
			this.setException(new DSPBuilderException(e.getMessage()));
		}
	}

}
