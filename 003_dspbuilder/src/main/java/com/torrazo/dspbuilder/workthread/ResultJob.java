/*
 * Base for jobs that act on a model file and write to a log stream. Such a job reports failure by
 * storing an exception instead of throwing it, so a null exception means no failure was recorded.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.io.File;
import java.io.PrintStream;

public abstract class ResultJob extends WorkJob {
	private PrintStream logStream;
	private File mdlFile;
	private DSPBuilderException exception = null;

	public ResultJob(File mdlFile, PrintStream logStream){
		this.logStream = logStream;
		this.mdlFile = mdlFile;
	}
	
	public DSPBuilderException getException() {
		return this.exception;
	}

	protected File getMdlFile() {
		return this.mdlFile;
	}
	
	protected PrintStream getLogStream() {
		return this.logStream;
	}

	protected void setException(DSPBuilderException exception) {
		this.exception = exception;
	}
}
