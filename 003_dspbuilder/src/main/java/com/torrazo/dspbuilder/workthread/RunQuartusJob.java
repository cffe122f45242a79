/*
 * Runs a Tcl script through the Quartus shell executable in the given working directory. Any
 * failure is stored as an exception carrying the original message.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.externalcommands.RunQuartus;

import java.io.File;
import java.io.PrintStream;

public class RunQuartusJob extends ResultJob {
	private File workDir;
	private File tclFile;

	public RunQuartusJob(File tclFile, File workDir, PrintStream log){
		// This job has no model file, so getMdlFile returns null here.
		super(null,log);
		this.workDir = workDir;
		this.tclFile = tclFile;
	}

	@Override
	public void doWork() throws InterruptedException {
		try {
			RunQuartus.run(RunQuartus.Executable.QUARTUS_SH, workDir, this.getLogStream(),tclFile.getAbsolutePath());
		} catch(Exception e){
			this.setException(new DSPBuilderException(e.getMessage()));
		}
	}

}
