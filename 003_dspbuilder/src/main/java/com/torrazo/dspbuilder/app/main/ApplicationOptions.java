/*
 * Holds the program's settings in one shared instance. Most callers get it through the read-only
 * interface, and code in this package gets the mutable class. Each file setter wraps its file in a
 * holder and records that holder in an ordered set. validate then checks each holder still marked
 * dirty and collects the failure messages that getValidateMessages returns. Setting the XML model
 * file also fills in a sibling MDL file when none is set yet. resetOptions swaps in a fresh
 * instance with default values.
 */
package com.torrazo.dspbuilder.app.main;

import com.torrazo.dspbuilder.app.options.AbstractOptionHolder;
import com.torrazo.dspbuilder.app.options.FileOptionHolder;
import com.torrazo.dspbuilder.app.options.IImmutableAppOpts;
import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.logging.LogLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class ApplicationOptions implements IImmutableAppOpts {

	/**
	 * The nested holder creates the instance the first time it is touched, which is the first call
	 * to getMutableInstance or resetOptions.
	 */
	private static class OptionsHolder {
		private static ApplicationOptions instance = new ApplicationOptions();
	}

	private EFamily device = null;
	private LogLevel logLevel = null;
	private FileOptionHolder logFile = null;

	private FileOptionHolder simulinkXMLFile = null;
	private FileOptionHolder simulinkMDLFile = null;

	private boolean debugDumpEnabled = false;

	/**
	 * Holders registered by the setters, kept in insertion order; stays null until the first
	 * registration, in which case validate has nothing to check.
	 */
	private volatile LinkedHashSet<AbstractOptionHolder<?>> optionList = null;
	private volatile List<String> msgList = null;

	private ApplicationOptions() {
		// initialise to default options
		this.device = EFamily.getDefault();
		this.logLevel = LogLevel.getDefault();
		// The default log file is not registered, so validate checks a log file only after
		// setLogFile has been called.
		this.logFile = new FileOptionHolder(new File(System.getProperty("user.home") + File.separator + "SignalCompiler.log"), false);
	}

	public static IImmutableAppOpts getInstance() {
		return getMutableInstance();
	}

	static ApplicationOptions getMutableInstance() {
		return OptionsHolder.instance;
	}

	/**
	 * Callers that kept the result of an earlier getInstance still see the old object and its
	 * values.
	 */
	public static void resetOptions() {
		// need to recreate the singleton
		OptionsHolder.instance = new ApplicationOptions();
	}

	/**
	 * Holders compare by their wrapped file, so registering a second holder for an equal file
	 * leaves the set unchanged.
	 */
	private synchronized void registerOption(AbstractOptionHolder<?> i_option) {
		if (optionList == null) {
			optionList = new LinkedHashSet<AbstractOptionHolder<?>>();
		}
		if (!optionList.contains(i_option)) {
			optionList.add(i_option);
		}
	}

	private synchronized void storeMessage(String s) {
		if (msgList == null) {
			msgList = new ArrayList<String>();
		}
		msgList.add(s);
	}

	/**
	 * The list is cleared rather than dropped, so once any message has been stored a later passing
	 * validate leaves an empty list, not null.
	 */
	private void resetMessageList() {
		if (msgList != null) {
			msgList.clear();
		}
	}

	@Override
	public List<String> getValidateMessages() {
		return msgList;
	}

	@Override
	public File getSimulinkXMLFile() {
		return simulinkXMLFile == null 
			? null
			: simulinkXMLFile.getOption();
	}

	public void setSimulinkXMLFile(File i_simulinkXMLFile) {
		simulinkXMLFile = new FileOptionHolder(i_simulinkXMLFile,
			FileOptionHolder.FILE_MUST_EXIST);
		registerOption(simulinkXMLFile);

		// The MDL default is derived only when no MDL file is set yet; for example,
		// /models/filter.xml gives /models/filter.mdl. A later setSimulinkMDLFile call still
		// replaces it.
		if (getSimulinkMDLFile() == null) {
			// String.replace changes every ".xml" in the name, not just the suffix, and is
			// case-sensitive, so "a.XML" is kept as the MDL name unchanged.
			String mdlName = i_simulinkXMLFile.getName().replace(".xml", ".mdl");
			File mdlFile = new File(i_simulinkXMLFile.getParentFile(), mdlName);
			setSimulinkMDLFile(mdlFile);
		}
	}

	@Override
	public EFamily getDevice() {
		return device;
	}

	public void setDevice(EFamily i_device) {
		// A null device is ignored and the previous device is kept.
		if (i_device == null) {
			return;
		}
		device = i_device;
	}

	@Override
	public File getLogFile() {
		return logFile.getOption();
	}

	public void setLogFile(File i_logFile) {
		if (i_logFile == null) {
			return;
		}
		logFile = new FileOptionHolder(i_logFile, false);
		registerOption(logFile);
	}

	@Override
	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel i_logLevel) {
		// Unlike the other setters, this one stores null as given.
		logLevel = i_logLevel;
	}

	@Override
	public boolean validate() {
		boolean result = true;

		resetMessageList();

		if (optionList == null) {
			return result;
		}

		// Only dirty holders are checked. FileOptionHolder clears the flag on success, so a file
		// that passed is skipped on later calls, while a failing one is checked again each time.
		for (AbstractOptionHolder ao : optionList) {
			if (ao.isDirty()) {
				if (ao.validate() == false) {
					result = false;
					String msg = ao.getValidationMessage();

					// A failing holder with no message still makes the result false but adds
					// nothing to the list.
					if (msg != null) {
						storeMessage(msg);
					}
				}
			}
		}

		return result;
	}

	@Override
	public boolean isDebugDumpEnabled() {
		return debugDumpEnabled;
	}

	public void setDebugDumpEnabled(boolean i_debugDumpEnabled) {
		debugDumpEnabled = i_debugDumpEnabled;
	}

	@Override
	public String getEntityName() {
		// The name is lower-cased first, so the suffix test ignores case; for example,
		// "Filter.XML" gives "filter".
		String base = simulinkXMLFile.getOption().getName().toLowerCase();

		if (base.matches(".*\\.xml$")) {
			base = base.substring(0, base.length() - ".xml".length());
		}

		return base;
	}

	@Override
	public File getGenerationDir() {
		// The output directory is "db" next to the XML model file; mkdir creates only that last
		// level, and its result is not checked, so an existing directory is simply returned.
		File dbDir = new File(simulinkXMLFile.getOption().getParent() + File.separator
			+ "db");

		dbDir.mkdir();

		return dbDir;
	}

	@Override
	public File getSimulinkMDLFile() {
		return simulinkMDLFile != null 
			? simulinkMDLFile.getOption()
			: null;
	}

	public void setSimulinkMDLFile(File mdlFile) {
		simulinkMDLFile = new FileOptionHolder(mdlFile, FileOptionHolder.FILE_MUST_EXIST);
		registerOption(simulinkMDLFile);
	}

}
