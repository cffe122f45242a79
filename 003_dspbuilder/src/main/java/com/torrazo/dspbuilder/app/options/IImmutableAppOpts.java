/*
 * Read-only view of the application options, with no setters. It offers the input model files,
 * device, logging and debug settings, validation with its messages, and the derived entity name
 * and output directory.
 */
package com.torrazo.dspbuilder.app.options;

import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.logging.LogLevel;

import java.io.File;
import java.util.List;

public interface IImmutableAppOpts {

	File getSimulinkXMLFile();
	File getSimulinkMDLFile();
	EFamily getDevice();
	File getLogFile();
	LogLevel getLogLevel();
	boolean validate();
	List<String> getValidateMessages();
	boolean isDebugDumpEnabled();
	String getEntityName();
	File getGenerationDir();
}
