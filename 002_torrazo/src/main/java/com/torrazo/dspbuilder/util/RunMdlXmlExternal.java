package com.torrazo.dspbuilder.util;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A convenience class for the running of MdlToXml.
 * 
 * This class uses Matlab to launch MdlToXml.
 * 
 * This class uses the file system.
 * 
 */
public final class RunMdlXmlExternal {
	
	private RunMdlXmlExternal() {
	}

	/**
	 * Uses Matlab to run mdl2xml
	 * @throws DSPBuilderException
	 */
	public static File runMdlXml(File mdlFile) throws DSPBuilderException {
		return runMdlXml(mdlFile, false);
	}
	
	/**
	 * Sends a request to MATLAB to run the mdl2xml tool.
	 * 
	 * @param mdlFile the file to process
	 * @param background whether or not MATLAB shall be run in no display mode.
	 *        
	 * @return The XML file.
	 * @throws DSPBuilderException error
	 * See DSPBuilderException
	 * Thrown to indicate that an exception ocurred during the DSPBuilder flow 
	 */
	public static File runMdlXml(File mdlFile, boolean background)
			throws DSPBuilderException {
		
		DSPBuilderException exception = null;
		final String MDLXMLCOMMAND = "alt_dspbuilder_mdl2xml_externalentry('%s','%s')";
		
		try {
			final File logFile;
			try {
				// Only a unique name is wanted. The file is deleted at once, so if it exists after
				// the run, the MATLAB command wrote an error log.
				logFile = File.createTempFile("matlab-error", ".log");
			} catch (IOException e) {
				throw new DSPBuilderException("Unable to create log file.  " + e.getMessage());
			}
			logFile.delete();
			
			List<String> idsArgs =new ArrayList<String>();
			idsArgs.add("matlab");
			if (background) {
				idsArgs.add("-nodesktop");
				idsArgs.add("-nosplash");
				idsArgs.add("-minimize");
			}
			// "-r" makes MATLAB run the following command at startup.
			idsArgs.add("-r");
			// Single quotes are doubled so the paths stay inside the MATLAB string literals
			idsArgs.add(String.format(MDLXMLCOMMAND, logFile.getAbsolutePath().replace("'", "''"),
					mdlFile.getAbsolutePath().replace("'", "''")));
			
			final ProcessBuilder pb = new ProcessBuilder(idsArgs);
			// MATLAB starts in the model's directory.
			pb.directory(mdlFile.getParentFile());
			pb.redirectErrorStream(true);
			final Process p = pb.start();
			// MATLAB's output is read and discarded so that it cannot block on a full pipe.
			final byte[] outputBuffer = new byte[4096];
			while (p.getInputStream().read(outputBuffer) != -1) {
				// discard
			}
			
			// A nonzero exit or a log file both count as failure. When the log exists, its
			// contents become the message.
			if ((p.waitFor() != 0) || logFile.exists()) {
				if (logFile.exists()) {
					exception = new DSPBuilderException("DSPBuilder generation log (" + logFile.getAbsolutePath() + ")." + readLogFile(logFile));
				} else {
					exception = new DSPBuilderException("Non zero exit code from Matlab:"+p.exitValue());
				}
			} else {
				// Success also requires the .mdlxml file beside the model.
				final File xml = MdlXml.getXmlFile(mdlFile);
				if (xml.exists()) {
					return xml;
				}
				exception = new DSPBuilderException("Matlab did not produce the expected file " + xml.getAbsolutePath());
			}
			
		} catch (IOException e) {
			exception = new DSPBuilderException("Unable to launch Matlab.  Ensure it is installed and available on the path.");
		} catch (InterruptedException e) {
			exception = new DSPBuilderException(e);
		}
		
		throw exception;
	}

	/**
	 * Reads the log file from MATLAB's spawned process.
	 * 
	 * @param logFile  the file to pick up - what was spawned
	 * @return A string representing the contents of the log file.
	 */
	private static String readLogFile(final File logFile) {
		
		try (final BufferedReader br =new BufferedReader(new FileReader(logFile))) {
			String result ="";
			String line;
			while ((line = br.readLine()) != null){
				// Every line is ended with "\n", whatever the file used.
				result += line + "\n";
			}
			return result;
		} catch (IOException e) {
			// A read failure becomes the message text instead of an exception, so the run failure
			// is still reported.
			return "Unable to read logfile " + logFile.getAbsolutePath();
		}
	}
}
