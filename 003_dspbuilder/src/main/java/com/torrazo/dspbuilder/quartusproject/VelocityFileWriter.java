package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.externalcommands.RunQuartus;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.velocity.IVelocityGenerator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Base of the classes that merge a Velocity template into a Quartus II Tcl script and run it
 * with quartus_sh -t.
 */
public class VelocityFileWriter {

	private IMessageLogger logger;

	public VelocityFileWriter(IMessageLogger logger) {
		this.logger = logger;
	}

	public IMessageLogger getLogger() {
		return logger;
	}

	/**
	 * Merges the template into a new temporary file named prefix...suffix.
	 * @return the file, or null (with the problem logged) when it could not be written
	 */
	protected File generateFileInTempDir(String template, IVelocityGenerator generator, String prefix, String suffix) {
		try {
			File file = File.createTempFile(prefix, suffix);
			generator.setLogger(logger);
			generator.merge(template, file);
			if (!generator.getErrorOccurredDuringProcessing()) {
				return file;
			}
			file.delete();
		} catch (IOException e) {
			logger.receiveMessage(ErrorMessages.errorIOException(e, "writing " + template));
		}
		return null;
	}

	/**
	 * Runs the script with quartus_sh in the given directory, its output going to standard output.
	 * @return quartus_sh's exit code
	 */
	protected int runQuartusTclScript(File script, File workingDir) throws IOException, InterruptedException, DSPBLocationException {
		return runQuartusTclScript(script, workingDir, System.out);
	}

	/**
	 * Runs the script with quartus_sh in the given directory, its output going to out.
	 * @return quartus_sh's exit code
	 */
	protected int runQuartusTclScript(File script, File workingDir, OutputStream out) throws IOException, InterruptedException, DSPBLocationException {
		PrintStream stream = new PrintStream(out, true);
		int rc = RunQuartus.run(RunQuartus.Executable.QUARTUS_SH, workingDir, stream, "-t", script.getAbsolutePath());
		stream.flush();
		return rc;
	}
}
