/*
 * Parses the command line with JSAP, fills the shared ApplicationOptions, then runs the generation
 * manager on the model's system and maps the outcome to an exit code. Parse and validation
 * failures print their messages and the usage to standard error and return COMMAND_LINE_ERROR
 * before any generation starts. During generation every message goes to both the console and the
 * log file. Any error-level message turns the result into FLOW_INTERRUPTED, even when generation
 * returns normally. run returns the code and main passes it to System.exit.
 */
package com.torrazo.dspbuilder.app.main;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;
import com.martiansoftware.jsap.stringparsers.FileStringParser;
import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.logging.LogLevel;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.PrintStreamMessageLogger;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.genman.GenerationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;

/**
 * The command-line start: generates the HDL of a model (its system and, when the model's test
 * bench is on, the test bench) into the generation folder, db beside the model's XML. The
 * librarian gives the model's system through its model factory. The exit code is one of
 * ReturnFlags.
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) {
		System.exit(run(args));
	}

	static int run(String[] args) {
		JSAP jsap = new JSAP();
		try {
			jsap.registerParameter(new UnflaggedOption("model").setStringParser(FileStringParser.getParser()).setRequired(true)
					.setHelp("the model, a .mdl or .slx file"));
			jsap.registerParameter(new FlaggedOption("xml").setShortFlag('x').setLongFlag("xml").setStringParser(FileStringParser.getParser())
					.setHelp("the model's XML, by default <model>.mdlxml"));
			jsap.registerParameter(new FlaggedOption("device").setShortFlag('d').setLongFlag("device")
					.setStringParser(EnumStringParser.getParser(EFamily.class)).setDefault(EFamily.getDefault().toString())
					.setHelp("the device family"));
			jsap.registerParameter(new FlaggedOption("loglevel").setShortFlag('l').setLongFlag("loglevel")
					.setStringParser(LogLevelStringParser.getParser()).setDefault(LogLevel.getDefault().toString())
					.setHelp("debug, info, warn, error or fatal"));
			jsap.registerParameter(new FlaggedOption("logfile").setLongFlag("logfile").setStringParser(FileStringParser.getParser())
					.setHelp("the log file"));
			jsap.registerParameter(new Switch("debugdump").setLongFlag("debug-dump"));
		} catch (JSAPException e) {
			// A failure here comes from the fixed parameter set, not from user input, so it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		JSAPResult config = jsap.parse(args);
		// The model is read only after a successful parse, and made absolute so that files derived
		// from its path resolve the same way wherever the program runs.
		File mdl = config.success() ? config.getFile("model").getAbsoluteFile() : null;
		// A failed parse and a model that is neither .mdl nor .slx both end here; in the second
		// case the error iterator can be empty, so only the usage and help print.
		if (mdl == null || !MdlXml.isMdlFile(mdl) && !MdlXml.isSlxFile(mdl)) {
			for (java.util.Iterator<?> i = config.getErrorMessageIterator(); i.hasNext();) {
				System.err.println("Error: " + i.next());
			}
			System.err.println("Usage: " + Main.class.getName() + " " + jsap.getUsage());
			System.err.println(jsap.getHelp());
			return ReturnFlags.COMMAND_LINE_ERROR;
		}
		// Reset first so that nothing set before this call carries into this run.
		ApplicationOptions.resetOptions();
		ApplicationOptions options = ApplicationOptions.getMutableInstance();
		options.setSimulinkMDLFile(mdl);
		// Without -x the XML file is derived from the model's path by MdlXml.getXmlFile.
		options.setSimulinkXMLFile(config.contains("xml") ? config.getFile("xml").getAbsoluteFile() : MdlXml.getXmlFile(mdl));
		options.setDevice((EFamily) config.getObject("device"));
		options.setLogLevel((LogLevel) config.getObject("loglevel"));
		options.setLogFile(config.getFile("logfile"));
		options.setDebugDumpEnabled(config.getBoolean("debugdump"));
		if (!options.validate()) {
			for (String message : options.getValidateMessages()) {
				System.err.println("Error: " + message);
			}
			return ReturnFlags.COMMAND_LINE_ERROR;
		}

		PrintStream log;
		try {
			// With autoflush on, each println reaches the file as it is written.
			log = new PrintStream(new FileOutputStream(options.getLogFile()), true);
		} catch (FileNotFoundException e) {
			System.err.println("Error: " + e.getMessage());
			return ReturnFlags.COMMAND_LINE_ERROR;
		}
		try {
			final IMessageLogger console = LoggerFactory.createStdOutErrPrettyLogger(toMessageLevel(options.getLogLevel()));
			final IMessageLogger file = new PrintStreamMessageLogger(log);
			// A one-element array lets the anonymous logger set the flag, which a plain local
			// boolean would not allow.
			final boolean[] failed = { false };
			IMessageLogger logger = new IMessageLogger() {
				@Override
				public void receiveMessage(IMessage m) {
					// With |= the flag stays set once any error arrives; later messages cannot
					// clear it.
					failed[0] |= m.getLevel() == EMessageLevel.Error;
					console.receiveMessage(m);
					file.receiveMessage(m);
				}
			};
			String systemName = MdlXml.getSystemName(options.getSimulinkMDLFile());
			File rootDir;
			try {
				rootDir = DSPBuilderLocationInfo.getQuartusRootDir();
			} catch (DSPBLocationException e) {
				rootDir = null; // the librarian then goes by its own settings
			}
			IGenerationManager.Options generation = new IGenerationManager.Options(rootDir);
			generation.setDeviceFamilyName(options.getDevice().toString());
			// the generation manager writes into db beside the project file
			generation.setProjectFile(new File(options.getGenerationDir().getParentFile(), systemName + MdlXml.QPF_DOT_EXTENSION));
			// The model file is passed to the generated project as an extra source.
			generation.setExtraSources(Collections.singletonList(options.getSimulinkMDLFile()));
			new GenerationManager().generate(systemName, null, generation, logger);
			// For example, a run that logs one Error and still returns normally gives
			// FLOW_INTERRUPTED; only a run with no Error message gives EVERYTHING_WENT_FINE.
			return failed[0] ? ReturnFlags.FLOW_INTERRUPTED : ReturnFlags.EVERYTHING_WENT_FINE;
		} finally {
			// Runs on every way out of the try, including an exception thrown by generation.
			log.close();
		}
	}

	private static EMessageLevel toMessageLevel(LogLevel level) {
		// Any level other than DEBUG, INFO and WARN, such as fatal, falls to Error.
		switch (level) {
		case DEBUG:
			return EMessageLevel.Debug;
		case INFO:
			return EMessageLevel.Info;
		case WARN:
			return EMessageLevel.Warning;
		default:
			return EMessageLevel.Error;
		}
	}
}
