/*
 * Turns the settings held by a ProjectWriter into Quartus project files by filling Velocity
 * templates. createSdcFile writes a timing-constraint file named after the model's system name.
 * createProject first writes the add script and QIP file through QuartusAddScriptGenerator, then
 * renders a Tcl setup script to a temporary file, runs it in the project directory and deletes it.
 * The directory, name and model file must be set through the setters before either method runs.
 * ProjectSettings is optional; when it is absent, the templates receive empty strings and no
 * clocks. Failures go to the inherited logger, and for a failed script run the captured output is
 * also copied to the PrintStream.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.frontend.messages.FrontEndErrorMessages;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.VhdlTime;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.Pair;
import com.torrazo.etc.util.RelativePath;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes Quartus project files
 */
public class ProjectWriter extends VelocityFileWriter {
	/**
	 * For example, a period of 1.0E-8 seconds is below this limit, so createClocks keeps it with
	 * its period formatted by VhdlTime.
	 */
	private final static Double MAX_PERIOD = 0.00210; // Clocks with a period at or above this get no constraint
	private String  projectName;
	private File    projectDir;
	private File    mdlFile;
	private PrintStream output;
	/**
	 * Null means defaults: early HDL generation is disabled, family, device and SignalTap are
	 * empty strings, and no clocks are passed.
	 */
	private ProjectSettings projectSettings; // Optional project settings

	/**
	 *	Constructor that takes a message logger
	 */
	public ProjectWriter( IMessageLogger logger,
		                  PrintStream    output ) {

		super(logger);
		this.output = output;
	}


	/**
	 * Creates a .sdc file for the project
	 */
	public void createSdcFile() {
		IVelocityGenerator velocity = new VelocityGenerator();
		// mkdir creates only the last directory level, so the parent of projectDir must already
		// exist.
		if (!projectDir.exists()) {
			projectDir.mkdir();
		}

		if (projectSettings == null) {
			velocity.addToContext("CLOCKS", Collections.emptyList());
		} else {
			velocity.addToContext("CLOCKS", createClocks());		
		}
		
		velocity.merge("com/torrazo/dspbuilder/quartusproject/sdc_file.vm",
			new File(projectDir, MdlXml.getSystemName(mdlFile) + ".sdc")
		);
	}

	/**
	 * Converts each (name, period in seconds) pair from the settings into a Clock with a formatted
	 * period, keeping list order. Callers must check projectSettings for null first, because this
	 * method reads it directly.
	 */
	private List<Clock> createClocks() {
		List<Clock> ret = new ArrayList<Clock>();
		for (Pair<String, Double> c : projectSettings.getClocks()) {
			String name = c.getFirst();
			Double period = c.getSecond();
			if (period < MAX_PERIOD) {
				ret.add(new Clock(name, VhdlTime.toString(period)));
			}
		}			
		return ret;
	}	
	
	/**
	 * Creates a Quartus project
	 * @return true if we succeeded in creating the project
	 */
	public boolean createProject() {
		// Create a script that will add files to Quartus
		boolean disableEhdl = (projectSettings == null)?true:projectSettings.isEarlyHDLGenerationDisabled();
		// Without settings, the add script is written with early HDL generation disabled. An
		// IOException here ends the method with false and logs no message.
		try {
			QuartusAddScriptGenerator.createQuartusAddScript(mdlFile,disableEhdl);
		} catch (IOException e) {
			return false;
		}

		IVelocityGenerator velocity = new VelocityGenerator();
		if (!projectDir.exists()) {
			projectDir.mkdir();
		}

		// On Windows, backslashes become forward slashes so the Tcl template always gets one path
		// form; MDLFILE and ADDFILE are given relative to the project directory.
		String projectDirString = projectDir.getAbsolutePath().replace(File.separatorChar, '/');
		velocity.addToContext("PROJECTNAME", projectName );
		velocity.addToContext("PROJECTDIR" , projectDirString );
		velocity.addToContext("MDLFILE"    , getRelativePath(projectDir,mdlFile));
		velocity.addToContext("ADDFILE"    , getRelativePath(projectDir,MdlXml.getQuartysAddScript(mdlFile)));

		if (projectSettings == null) {
			velocity.addToContext("FAMILY"           , "");
			velocity.addToContext("DEVICE"           , ""); 
			velocity.addToContext("ENABLE_SIGNALTAP" , "");
			velocity.addToContext("CLOCKS",     Collections.emptyList());
		} else {
			velocity.addToContext("FAMILY"           , projectSettings.getFamily() );
			velocity.addToContext("DEVICE"           , projectSettings.getDevice() ); 
			// SignalTap is passed as the text ON or OFF, whereas with no settings it is an empty
			// string.
			velocity.addToContext("ENABLE_SIGNALTAP" , projectSettings.isSignalTapEnabled()?"ON":"OFF");
			velocity.addToContext("CLOCKS",     createClocks());
		}
		
		File script = generateFileInTempDir("com/torrazo/dspbuilder/quartusproject/setupProject.vm",
				velocity, "generateProject", ".tcl");

		if (script == null) {
			return false;
		}

		// Starting at 1 means any caught exception, which leaves error unchanged, counts as a
		// failed run.
		int error   = 1;
		ByteArrayOutputStream stdOutStream = new ByteArrayOutputStream();
		String attempting = "creating Quartus project";
		try {
			error = runQuartusTclScript(script, projectDir, stdOutStream);
		} catch (IOException e) {
			IMessage message = ErrorMessages.errorIOException(e, attempting);
			getLogger().receiveMessage(message);
		} catch (InterruptedException e) {
			IMessage message = ErrorMessages.errorInterrupted(attempting);
			getLogger().receiveMessage(message);
		} catch (DSPBLocationException e) {
			IMessage message = ErrorMessages.errorCannotFindQuartus(attempting);
			getLogger().receiveMessage(message);
		}

		// The temporary script is removed whether or not the run succeeded.
		script.delete();

		// Captured script output is echoed only on a non-zero result, together with a
		// project-failure message, so a caught exception produces two logged messages.
		if (error != 0) {
			output.append( stdOutStream.toString() );
			IMessage message = FrontEndErrorMessages.errorQuartusFailedToCreateProject(projectName,projectDir);
			getLogger().receiveMessage(message);
		}

		return error == 0;
	}

	/**
	 * Sets the directory to be used for the project
	 */
	public void setProjectDir( File projectDir ) {
		this.projectDir = projectDir;
	}
	
	/**
	 * Set the name of the project
	 */
	public void setProjectName( String projectName ) {
		this.projectName = projectName;
	}

	/**
	 * Set the name of the MDL file
	 */
	public void setMdlFile( File mdlFile ) {
		this.mdlFile = mdlFile;
	}

	/**
	 * Returns a relative path to the target from a the start of a relative path.
	 * 
	 */
	protected static String getRelativePath(  File  start,
		                                      File  target ) {
		// The RelativePath result is normalised to forward slashes, the same way PROJECTDIR is.
		String path = RelativePath.generate( start, target );
		return path.replace(File.separatorChar, '/');
	}

	/**
	 * Read-only value handed to the templates under CLOCKS: the clock name and its period, already
	 * turned into a string by VhdlTime.
	 */
	public static class Clock {
		private String name;
		private String period;
		
		public Clock(String name,String period) {
			this.name = name;
			this.period = period;
		}

		public String getName() {
			return name;
		}

		public String getPeriod() {
			return period;
		}
		
		
	}

	/**
	 *  Set the project settings
	 */
	public void setProjectSettings(ProjectSettings projectSettings) {
		this.projectSettings = projectSettings;	
	}
	
}
