/*
 * Runs one stage of an HDL build flow as a worker job, from analyzing the model through the matlab
 * callback to HDL generation, project writing, synthesis, fitting, programming, design checks and
 * testbench creation. doWork picks one of two dispatchers from the project settings'
 * early-HDL-generation flag, and each dispatcher switches on the stage given at construction. The
 * steps share the model file from getMdlFile, from which MdlXml derives every project, HDL and
 * testbench path. Later stages read files that earlier stages left in those directories. Results
 * go back through the shared QuartusReportInfo and the optional event forwarder, and failures end
 * in setException.
 */
package com.torrazo.dspbuilder.workthread;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.IDSPBEventHandler;
import com.torrazo.dspbuilder.common.QuartusReportInfo;
import com.torrazo.dspbuilder.externalcommands.RunQuartus;
import com.torrazo.dspbuilder.externalcommands.RunQuartus.Executable;
import com.torrazo.dspbuilder.gui.MatlabCommandCallback;
import com.torrazo.dspbuilder.gui.ResourceUsageEvent;
import com.torrazo.dspbuilder.gui.StpFileChangedEvent;
import com.torrazo.dspbuilder.gui.TimingResultsEvent;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.quartusproject.DrcReportReader;
import com.torrazo.dspbuilder.quartusproject.NodeNameMapper;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.quartusproject.ProjectWriter;
import com.torrazo.dspbuilder.quartusproject.ResourceUsageReader;
import com.torrazo.dspbuilder.quartusproject.SignalTapFileWriter;
import com.torrazo.dspbuilder.signaltap.ETriggerLevel;
import com.torrazo.dspbuilder.signaltap.QuartusStpNodeMapping.Bit;
import com.torrazo.dspbuilder.signaltap.StpConfig;
import com.torrazo.dspbuilder.signaltap.StpException;
import com.torrazo.dspbuilder.testbench.TestbenchScriptGenerator;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.RecursiveDirectoryLister;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.etc.util.RelativePath;
import com.torrazo.genman.GenerationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Stage, options, settings and the report holder are fixed in the constructor, so each instance
 * runs exactly one stage.
 */
public class FullHDLGenerationJob extends ResultJob {

	/**
	 * Picks the case in either dispatcher; a value with no case there ends in
	 * IllegalArgumentException, which doWork records like any other failure.
	 */
	private Stage stage;
	private ProjectSettings projectSettings;
	private MatlabCommandCallback matlab;
	/**
	 * Only the PROGRAM entry is ever read, and it becomes the programmer's whole argument list.
	 */
	private Map<Stage, String[]> options;
	/**
	 * Written by extractResourceUsage and extractDrcViolations, so it must be non-null for
	 * FITTING, FULL_COMPILE and DESIGN_ASSISTANT.
	 */
	private QuartusReportInfo quartusReportInfo;
	/**
	 * Stays null unless setEventForwarder is called, and every fire site checks for null, so
	 * events are simply skipped without it.
	 */
	private IDSPBEventHandler eventForwarder = null;
	/**
	 * The single %s is filled with "true" or "false" from the simulation flag and becomes the last
	 * argument of the second call; both calls go to the callback as one command string.
	 */
	static final String RUN_MDLXML ="updateSimulinkParams(GUI,simulinkHandle);" +
			"alt_dspbuilder_mdl2xml(bdroot(simulinkHandle), true, %s);";
	
	public FullHDLGenerationJob(
			File m, PrintStream log, 
			MatlabCommandCallback matlab,  Stage stage,
			Map<Stage,String[] > options, ProjectSettings prjSettings,
			QuartusReportInfo quartusReportInfo)
	{
		super(m, log);
		this.matlab = matlab;
		this.stage = stage;
		this.options = options;
		this.projectSettings = prjSettings;
		this.quartusReportInfo = quartusReportInfo;
	}
	
	/**
	 * Each fire site reads this field when it runs, so it must be set before doWork to receive
	 * StpFileChanged, ResourceUsage or TimingResults events.
	 */
	public void setEventForwarder(final IDSPBEventHandler evh)
	{
		this.eventForwarder = evh;
	}
	
	/**
	 * Exceptions are caught and recorded instead of thrown, so callers must check the stored
	 * exception. Only the message is carried into the new DSPBuilderException.
	 */
	public void doWork () throws InterruptedException
	{
		try
		{
			// True selects the flow that elaborates the design with the map executable; false
			// selects the flow that generates HDL through GenerationManager and exports it from
			// the db cache.
			if (projectSettings.isEarlyHDLGenerationDisabled())
			{
				fullGeneration();		
			}
			else
			{
				fullGeneration2();
			}
		} catch (Exception e)
		{
			PrintStream logStream = getLogStream();
			logStream.println("Error: Error during compilation: "+e.getMessage());
			setException(new DSPBuilderException(e.getMessage()));
		}
	}

	/**
	 * Run the Entity Manager to generate HDL files for either simulation or for synthesis
	 * @param logStream
	 * @param logger
	 * @param projectFolder
	 * @param destinationHDLDirectory
	 * @param simulation
	 * @throws InterruptedException 
	 * @throws DSPBuilderException 
	 * @throws IOException 
	 */
	private void runGenerateHDL(PrintStream logStream, IMessageLogger logger,  File projectFolder, File destinationHDLDirectory, boolean simulation) throws InterruptedException, DSPBuilderException, IOException
	{
		File model = getMdlFile();
		String topLevelName = MdlXml.getSystemName(model);
		// Analysis runs before anything else. A false status stops the method before any directory
		// is created or deleted.
		boolean mdl2XmlStatus = runMdl2Xml2(logStream, matlab, simulation);
		if (mdl2XmlStatus == false) 
		{
			throw new DSPBuilderException("Error analyzing Model see log for details.");
		}
		projectFolder.mkdirs();
		File dbFolder = new File(projectFolder,"db");
		// The cache-based export below reads dbFolder, so clearing it first makes the exported HDL
		// come only from this generation.
		deleteDir(dbFolder);

        logStream.println("Info: Generating HDL");
        
        try
		{
 			// The project file handed to the generator is a fixed noproject.qpf inside
 			// projectFolder. The model and its IPX file go in as extra sources, and the local ip
 			// folder is rebuilt just before generate runs.
 			IGenerationManager entityManager = new GenerationManager();
			IGenerationManager.Options opt = new IGenerationManager.Options(DSPBuilderLocationInfo.getQuartusRootDir());
			opt.setDeviceFamilyName(this.projectSettings.getFamily());
			opt.setProjectFile(new File(projectFolder, "noproject.qpf"));
			List<File> extraSources = new LinkedList<File>();
			extraSources.add(model);
			extraSources.add(MdlXml.getIPXFile(model));
			createLocalIPDirectory(projectFolder);
			opt.setExtraSources(extraSources);
			entityManager.generate(
					topLevelName, 
					null,
					opt, 
					logger);
		} catch (Exception ex)
		{
			// Any failure from generation, including runtime exceptions and IOException from
			// createLocalIPDirectory, reaches the caller as a DSPBuilderException.
			throw new DSPBuilderException(ex);
		}

        if (destinationHDLDirectory.exists() == false)
        {
        	destinationHDLDirectory.mkdirs();
        }
        
        int exitCode = 0;
        
		// The flag picks the export: simulation models for the testbench path, synthesis HDL
		// otherwise. Both read the same db cache into destinationHDLDirectory.
		if (simulation)
		{
			logStream.println("Info: Generating simulation models.");
	        exitCode = RunQuartus.createSimulationModelFromCache(topLevelName, dbFolder, destinationHDLDirectory, logStream);
		}
		else
		{
			exitCode = RunQuartus.createHDLModelFromCache(topLevelName, dbFolder, destinationHDLDirectory, logStream);
		}
		
		// For example, an exit code of 3 gives the message "Non zero exit code from QuartusII
		// (3)".
		if (exitCode != 0)
		{
			throw new DSPBuilderException("Non zero exit code from QuartusII ("+exitCode+")");
		}

        logStream.println("Info: HDL generated");
    }

	
	/**
	 * Only acts when the model's import directory exists. It then rebuilds
	 * relPrjPath/ip/<topLevelName> from scratch, copies each .entityimport file into it, and
	 * writes an index file that points at the model's IPX file. For top level "filt" this gives
	 * ip/filt/filt.ipx.
	 */
	void createLocalIPDirectory(File relPrjPath) throws IOException 
	{
		File model = getMdlFile();
        File importFolder = MdlXml.getImportDirectory(model);
        String topLevelName = MdlXml.getSystemName(model);
        if (importFolder.exists())
        {
            File ipFolder = new File(relPrjPath, "ip"+File.separator+topLevelName);
            deleteDir(ipFolder);
            ipFolder.mkdirs();
            
            File[] entityInstances = importFolder.listFiles(
            		new FilenameFilter()
            		{
						@Override
						public boolean accept(File dir, String name) 
						{
							// The suffix test lowercases the name first, so "Core.ENTITYIMPORT" is
							// copied too.
							return name.toLowerCase().endsWith(".entityimport");
						}
            		});
            // listFiles returns null when the folder cannot be listed; then nothing is copied, but
            // the index file below is still written.
            if (entityInstances != null)	
            for (int j=0; j < entityInstances.length; j++)
            {
                File src = entityInstances[j];
                File dest = new File(ipFolder, src.getName());
                copyFile(src, dest);
            }
            File ipx = new File(ipFolder,topLevelName+".ipx");
            File ipxTarget = MdlXml.getIPXFile(getMdlFile());
            if (ipx.exists())
            {
                ipx.delete();
            }
            // The index is recreated empty and holds one library element whose file attribute is
            // the IPX path relative to ipFolder.
            ipx.createNewFile();
            PrintStream ipxStream = new PrintStream(new FileOutputStream(ipx));
            
            String path = RelativePath.generate(ipFolder, ipxTarget);
            ipxStream.println("<library><index file='"+path+"'/></library>");
            ipxStream.close();
        }
        
	}


	/**
	 * Copies the whole source in one transferTo from position 0. Opening dest through
	 * FileOutputStream truncates any existing file first.
	 */
	private void copyFile(File src, File dest) throws IOException {
		FileChannel in = new FileInputStream(src).getChannel();
		FileChannel out = new FileOutputStream(dest).getChannel();
		in.transferTo(0, in.size(), out);
		in.close();
		out.close();
	}


	/**
	 * True only when all five paths exist. fullGeneration2 uses it to gate SYNTHESIS and FITTING,
	 * which otherwise just log what to run first.
	 */
	private boolean quartusProjectExists()
	{
		File mdlObject = getMdlFile();
		
		File projectDirectory = MdlXml.getQuartusProjectDir(mdlObject);
		File projectFile	  = MdlXml.getQuartusProjectFile(mdlObject);
		File settings		  = MdlXml.getQuartusSettingsFile(mdlObject);
		File qip			  = MdlXml.getQuartusQIP(mdlObject);
		File synthTiStpQip			  = MdlXml.getSynthHDLQipFile(mdlObject);
		boolean quartusProjectExists = projectDirectory.exists() &&
									   projectFile.exists() && 
									   settings.exists() && 
									   qip.exists() && 
									   synthTiStpQip.exists();
	
		return quartusProjectExists;
	}



	/**
	 * Run Quartus map to synthesis the circuit
	 * @param logStream
	 * @param logger
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws DSPBuilderException
	 * @throws StpException 
	 */
	private void runSynthesis2(PrintStream logStream, IMessageLogger logger) throws InterruptedException, IOException, DSPBuilderException, StpException 
	{
		// Works in the project file's parent directory. Without SignalTap only the final map call
		// runs; with it, a map pass, STP file regeneration and an stp run come first.
		File model = getMdlFile();
		String topLevelName = MdlXml.getSystemName(model);
		File quartusPrjFile = MdlXml.getQuartusProjectFile(model);
		File projectFolder = quartusPrjFile.getParentFile();

		if (projectSettings.isSignalTapEnabled())
		{
			int stpDepth = projectSettings.getStpDepth();
			String stpClock = projectSettings.getStpClock();
			// This first map pass passes an empty string as its extra argument, and a failure
			// stops before the STP file is touched.
			int rc = RunQuartus.run(
					Executable.QUARTUS_MAP, 
					projectFolder,	
					logStream,
					"",
					topLevelName);
			
			if (rc != 0) throw new DSPBuilderException("Synthesis failed");
			StpPersistentInfo oldStpInfo = null;

			// The existing STP settings are read before SignalTapFileWriter overwrites the file,
			// so trigger levels and JTAG chain and device can be put back afterwards. Any read
			// failure, such as no STP file yet, is swallowed and leaves oldStpInfo null, so no
			// restore happens.
			try
			{
				oldStpInfo = getStpPersistentInfo(quartusPrjFile);
			} catch (StpException ex)
			{
				
			} catch (IOException ex)
			{
				
			}
			
			SignalTapFileWriter stpWriter = new SignalTapFileWriter(topLevelName,projectFolder,stpDepth,stpClock, logger);
			stpWriter.generate();

			if (oldStpInfo != null)
			{
				setStpPersistentInfo(quartusPrjFile, oldStpInfo);
			}
			if (this.eventForwarder != null)
			{
				// The event fires after the restore, so listeners see the final STP file.
				this.eventForwarder.fireEvent(StpFileChangedEvent.class,new StpFileChangedEvent());
			}
			
			 rc = RunQuartus.run(
					Executable.QUARTUS_STP, 
					projectFolder,	
					logStream,
					"--signaltap",
					topLevelName);
			if (rc != 0) throw new DSPBuilderException("SignalTap II failed");
		}
		
		// This plain map run happens in every case, after the SignalTap steps when those are
		// enabled.
		int rc = RunQuartus.run(
					Executable.QUARTUS_MAP, 
					projectFolder,	
					logStream,
					topLevelName);
		
		if (rc != 0) throw new DSPBuilderException("Synthesis failed");

	}
	

	/**
	 * Deletes the settings and project files first so ProjectWriter rebuilds them only from
	 * projectSettings. With null settings it only logs and leaves the deleted-file step unrun.
	 */
	private void createQuartusProject(
			PrintStream logStream,
			IMessageLogger logger,
			File relPrjPath) throws DSPBuilderException
	{
		File model = getMdlFile();
		String topLevelName = MdlXml.getSystemName(model);

		if (projectSettings != null)
		{
			File settingsFile = MdlXml.getQuartusSettingsFile(model);
			settingsFile.delete();
			File projFile = MdlXml.getQuartusProjectFile(model);
			projFile.delete();
			logStream.println("Info: Creating Quartus II Project "+projFile.getAbsolutePath());
			ProjectWriter pw = new ProjectWriter(logger, logStream);
			pw.setMdlFile(model);
			pw.setProjectDir(relPrjPath);
			pw.setProjectName(topLevelName);
			pw.setProjectSettings(this.projectSettings);
			boolean projectCreated = pw.createProject();
			if (!projectCreated) {
				throw new DSPBuilderException("Failed to create Quartus II project settings");
			}	
			// The SDC file is written only after createProject reports success.
			pw.createSdcFile();
			logStream.println("Info: Quartus II Project created");
		}
		else
		{
			logStream.println("Info: Can not create Quartus II Project. Project Settings are not specified");
		}
	
	}
	
	
	
	/**
	 * Each case is self-contained. GENERATEHDL writes HDL to the user's destination directory,
	 * while CREATE_PROJECT and FULL_COMPILE write to the synthesis HDL directory and then build
	 * the project there. SYNTHESIS, FITTING, PROGRAM and DESIGN_ASSISTANT check for earlier output
	 * and only log a hint when it is missing. They do not regenerate it.
	 */
	private void fullGeneration2() throws InterruptedException, DSPBuilderException, IOException, StpException
	{
		PrintStream logStream = getLogStream();
		IMessageLogger logger = LoggerFactory.createInfoAndAboveMessageLogger(logStream);
		File model = getMdlFile();
		
		File relPrjPath = null;
		File relHdlPath = null;

		switch (stage)
		{
		case MDL2XML :
			if (!runMdl2Xml2(logStream, matlab, false))
			{
				throw new DSPBuilderException("Error analyzing Model see log for details.");
			}
			break;
		case GENERATEHDL:
			relPrjPath = MdlXml.getQuartusProjectDir(model);
			relHdlPath = projectSettings.getDestinationHDLDir();
			runGenerateHDL(logStream,logger,relPrjPath, relHdlPath,false);
			break;
		case CREATE_PROJECT:
			relPrjPath = MdlXml.getQuartusProjectDir(model);
			relHdlPath = MdlXml.getSynthHDLGenerationDir(model);
			runGenerateHDL(logStream,logger,relPrjPath, relHdlPath,false);
			createQuartusProject(logStream,logger,relPrjPath);
			break;
		case SYNTHESIS:
			// Synthesis needs all five project files from CREATE_PROJECT; any missing one produces
			// a hint instead of an exception.
			if (quartusProjectExists())
			{
				runSynthesis2(logStream,logger);				
			}
			else
			{
				logStream.println("Info: Quartus II Project is incomplete. Please call 'Analyze' to create Quartus II Project and HDL");
			}
			break;
		case FITTING:
			if (quartusProjectExists())
			{
				runFitter(model, logStream);
				extractResourceUsage(logger, model);	
			}
			else
			{
				logStream.println("Info: Quartus II Project is incomplete. Please call 'Analyze' to create Quartus II Project and HDL, then call 'Synthesis'");
			}
			break;
		case PROGRAM:
			relPrjPath = MdlXml.getQuartusProjectDir(model);			
			// Only the directory is checked here, not the individual project files.
			if (relPrjPath.exists() == false)
			{
				logStream.println("info: Quartus II Project directory does not exist. Please re-run the flow");
			}
			else
			{
				runProgrammer(model, logStream, options);
			}
			break;
		case DESIGN_ASSISTANT:
			relPrjPath = MdlXml.getQuartusProjectDir(model);	
			if (relPrjPath.exists() == false)
			{
				logStream.println("info: Quartus II Project directory does not exist. Please run 'Analyze' to create Quartus II Project and HDL");
			}			
			else
			{
				// Design Assistant runs in the project directory, and its violations are read into
				// quartusReportInfo only after a zero exit code.
				int dasst = RunQuartus.run(Executable.QUARTUS_DRC, relPrjPath, logStream, MdlXml.getSystemName(model));
				if (dasst != 0) throw new DSPBuilderException ("Design Assistant failed");
				extractDrcViolations(logger, model);
			}
			break;
			
		// No existence checks are needed because this case regenerates HDL and the project itself
		// before synthesis and fitting.
		case FULL_COMPILE:
			relPrjPath = MdlXml.getQuartusProjectDir(model);
			relHdlPath = MdlXml.getSynthHDLGenerationDir(model);
			runGenerateHDL(logStream,logger,relPrjPath, relHdlPath,false);
			createQuartusProject(logStream,logger,relPrjPath);
			runSynthesis2		(logStream, logger);
			runFitter			(model, logStream);
			extractResourceUsage(logger, model);
			break;
			
		case TESTBENCH:
			File tbPrjPath = MdlXml.getTestBenchDir(model);
			// Simulation mode passes "true" to the analysis command and exports simulation models
			// into the testbench's sim HDL directory. The TCL script is generated only after that
			// succeeds.
			runGenerateHDL(logStream,logger,tbPrjPath, MdlXml.getSimHDLGenerationDir(model),true);
			logStream.println("Info: Creating ModelSim testbench script.");
			boolean tbDone = TestbenchScriptGenerator.getInstance().generateTestbenchTCL(model, logger);
			if (!tbDone) 
			{
				throw new DSPBuilderException ("Error generating testbench script.");
			}
			break;
		default:
			throw new IllegalArgumentException ("This flow stage is not yet supported.");
		}
	}
	
	/**
	 * In this flow, FITTING, PROGRAM, DESIGN_ASSISTANT and FULL_COMPILE rewrite the project
	 * settings before running their tools. relPrjPath starts as the project directory, and only
	 * TESTBENCH changes it.
	 */
	private void fullGeneration() throws InterruptedException, DSPBuilderException, IOException, StpException
	{
		File model = getMdlFile();
		PrintStream logStream = getLogStream();
		
		File relPrjPath = MdlXml.getQuartusProjectDir(model);
		IMessageLogger logger = LoggerFactory.createInfoAndAboveMessageLogger(logStream);
		String topLevelName = MdlXml.getSystemName(model);


		switch (stage)
		{
		case MDL2XML :
			if (!runMdl2Xml(logStream, matlab))
			{
				throw new DSPBuilderException("Error analyzing Model see log for details.");
			}
			break;
		// TESTBENCH redirects relPrjPath to the testbench directory and then shares the
		// GENERATEHDL steps below.
		case TESTBENCH:
			File tbPrjPath = MdlXml.getTestBenchDir(model);
			relPrjPath = tbPrjPath;
			//intentional fallthrough
		case GENERATEHDL: 
			// The simulation argument is true only when the stage is TESTBENCH.
			boolean mdl2XmlStatus = runMdl2Xml(logStream, matlab, stage == Stage.TESTBENCH);
			if (mdl2XmlStatus == false) 
			{
				throw new DSPBuilderException("Error analyzing Model see log for details.");
			}
			relPrjPath.mkdirs();

			// The order is: settings rewrite, db deletion, then analysis and elaboration. The
			// testbench export below reads the db that this elaboration produces.
			updateQuartusProject(model,projectSettings, relPrjPath, logger, topLevelName, logStream);
			
			deleteDbDir(relPrjPath);
			int exitCode = RunQuartus.run(
					Executable.QUARTUS_MAP, 
					relPrjPath,
					logStream,
					"--analysis_and_elaboration",
					topLevelName);
		    if (exitCode != 0) 
			{
				throw new DSPBuilderException("Non zero exit code from Quartus II ("+exitCode+")");
			}
		    
			// Only TESTBENCH continues past elaboration. It writes the TCL script, empties
			// relPrjPath/hdl and exports simulation models from relPrjPath/db.
			if (stage == Stage.TESTBENCH)
			{
				//1. create testbench tcl files
				//2. call Quartus
				relPrjPath = MdlXml.getTestBenchDir(model);
				logger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "Creating ModelSim testbench script.", ""));
				boolean tbDone = TestbenchScriptGenerator.getInstance().generateTestbenchTCL(model, logger);
				if (!tbDone) throw new DSPBuilderException ("Error generating testbench script.");
				File dbFolder = new File(relPrjPath,"db");
		        File destinationHDLDirectory = new File(relPrjPath,"hdl");
		        destinationHDLDirectory.mkdirs();
		        File[] files = destinationHDLDirectory.listFiles();
		        // Only direct entries are removed; File.delete on a non-empty subdirectory returns
		        // false and leaves it in place.
		        for (File f : files) f.delete();
				logger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "Generating simulation models.", ""));

				exitCode = RunQuartus.createSimulationModelFromCache(topLevelName, dbFolder, destinationHDLDirectory, logStream);
				if (exitCode != 0)
				{
					throw new DSPBuilderException("Non zero exit code from QuartusII ("+exitCode+")");
				}
			}
			break;		
		case CREATE_PROJECT:
			if (!runMdl2Xml(logStream, matlab))
			{
				throw new DSPBuilderException("Error analyzing Model see log for details.");	
			}
			// Analysis must succeed before the settings file is deleted and the project is
			// rewritten.
			generateCleanQuartusProject(model, logStream, projectSettings);
			break;
		case SYNTHESIS:
			// runSynthesis repeats the analysis and project update itself, so this case needs no
			// setup here.
			runSynthesis(model, logStream);
			break;
		case FITTING:
			updateQuartusProject(model,projectSettings, relPrjPath, logger, topLevelName, logStream);
			runFitter(model, logStream);
			extractResourceUsage(logger, model);
			break;
		case PROGRAM:
			updateQuartusProject(model,projectSettings, relPrjPath, logger, topLevelName, logStream);
			runProgrammer(model, logStream, options);
			break;
		case DESIGN_ASSISTANT:
			updateQuartusProject(model,projectSettings, relPrjPath, logger, topLevelName, logStream);
			int dasst = RunQuartus.run(Executable.QUARTUS_DRC, relPrjPath, logStream, topLevelName);
			if (dasst != 0) throw new DSPBuilderException ("Design Assistant failed");
			this.extractDrcViolations(logger, model);
			break;
		case FULL_COMPILE:
			// The project is updated here and again inside runSynthesis before map runs.
			updateQuartusProject(model,projectSettings, relPrjPath, logger, topLevelName, logStream);
			runSynthesis(model, logStream);
			runFitter(model, logStream);
			extractResourceUsage(logger, model);
			break;
			
		default:
			throw new IllegalArgumentException ("This flow stage is not yet supported.");
		}
	}
	
	/**
	 * Deletes only the settings file, not the project file, before rewriting the project in the
	 * project file's parent directory. With null settings nothing is rewritten, but the deletion
	 * and the log line still happen.
	 */
	private static void generateCleanQuartusProject(File model, PrintStream stream, ProjectSettings prjSettings) throws InterruptedException, IOException, DSPBuilderException
	{
		File settingsFile = MdlXml.getQuartusSettingsFile(model);
		settingsFile.delete();
		String topLevelName = MdlXml.getSystemName(model);
		File projectFile = MdlXml.getQuartusProjectFile(model);
		File projectDirectory = projectFile.getParentFile();
		updateQuartusProject(model,prjSettings,  projectDirectory, LoggerFactory.createInfoAndAboveMessageLogger(stream), topLevelName, stream);
		stream.println("Info: Created Quartus II Project "+projectFile.getAbsolutePath());
	}



	/**
	 * The listing is reversed so that, for a lister that returns each directory ahead of its
	 * contents, directories are emptied before their own delete. A failed delete returns false
	 * silently, and a SecurityException is caught and ignored.
	 */
	private static void deleteDir (File dir)
	{
		if (dir != null && dir.exists())
		{
			RecursiveDirectoryLister dirScan = new RecursiveDirectoryLister(-1,dir);
			List<File> items = dirScan.listDirContents();
			Collections.reverse(items);
			for (File f : items)
			{
				try
				{
					f.delete();
				} catch (SecurityException e)
				{
					e.toString();
				}
			}
		}
		// Removes dir itself, which succeeds only if the loop emptied it.
		dir.delete();
	}


	/**
	 * Same reverse-order deletion as deleteDir, limited to relPrjPath/db and skipped entirely when
	 * that folder is absent.
	 */
	private static void deleteDbDir(File relPrjPath)
	{
		File db = new File(relPrjPath,"db");
		if (db.exists())
		{
			RecursiveDirectoryLister lister = new RecursiveDirectoryLister(-1, db);
			List<File> contents = lister.listDirContents();
			Collections.reverse(contents);
			for (File f : contents)
			{
				try
				{
					f.delete();
				} catch (SecurityException ex)
				{
					ex.toString();
				}
			}
			db.delete();
		}
	}


	/**
	 * Requires a PROGRAM entry in options. Its array is passed unchanged as the programmer's
	 * arguments in the project file's parent directory, and a missing entry ends in
	 * IllegalArgumentException.
	 */
	private static void runProgrammer(File model, PrintStream logStream, Map<Stage, String[]> options) throws IOException, InterruptedException, DSPBuilderException 
	{
		File projectDirectory = MdlXml.getQuartusProjectFile(model).getParentFile();

		if (options == null || options.containsKey(Stage.PROGRAM) == false)
		{
			throw new IllegalArgumentException("No programming options specified."); 
		}
		String x[] = options.get(Stage.PROGRAM);
			
		int prgRetVal = RunQuartus.run(
						Executable.QUARTUS_PGM,
						projectDirectory, 	
						logStream, 
						x);
		if (prgRetVal != 0) throw new DSPBuilderException ("Programmer failed");
	}

	/**
	 * Used by the older flow. It reruns analysis, rewrites the project and clears db before map,
	 * so synthesis never reuses an earlier cache. After that it follows the same SignalTap
	 * sequence as runSynthesis2.
	 */
	private void runSynthesis(File model, PrintStream logStream) throws InterruptedException, IOException, DSPBuilderException, StpException
	{
		StpPersistentInfo oldStpInfo = null;
		String topLevelName = MdlXml.getSystemName(model);
		File projectFile = MdlXml.getQuartusProjectFile(model);
		File projectDirectory = projectFile.getParentFile();
		
		boolean mdl2XmlStatus = runMdl2Xml(logStream, matlab);
		if (mdl2XmlStatus == false)
		{
			throw new DSPBuilderException("Error: Error analyzing model see log for details.");	
		}
		IMessageLogger logger = LoggerFactory.createInfoAndAboveMessageLogger(logStream);
		updateQuartusProject(model,projectSettings,projectDirectory, logger, topLevelName, logStream);
		
		deleteDbDir(projectDirectory);

		
		if (projectSettings.isSignalTapEnabled())
		{
			int stpDepth = projectSettings.getStpDepth();
			String stpClock = projectSettings.getStpClock();
			
			int rc = RunQuartus.run(
					Executable.QUARTUS_MAP, 
					projectDirectory,	
					logStream,
					"",
					topLevelName);
			
			if(rc != 0)
			{
				throw new DSPBuilderException("Synthesis failed");	
			}
			

			try
			{
				oldStpInfo = getStpPersistentInfo(projectFile);
			} catch (StpException ex)
			{
				
			} catch (IOException ex)
			{
				
			}
			
			SignalTapFileWriter stpWriter = new SignalTapFileWriter(topLevelName,projectDirectory,stpDepth,stpClock, logger);
			stpWriter.generate();

			if (oldStpInfo != null)
			{
				setStpPersistentInfo(projectFile, oldStpInfo);
			}
			if (this.eventForwarder != null)
			{
				this.eventForwarder.fireEvent(StpFileChangedEvent.class,new StpFileChangedEvent());
			}
			
			rc = RunQuartus.run(
					Executable.QUARTUS_STP, 
					projectDirectory,	
					logStream,
					"--signaltap",
					topLevelName);
			if(rc != 0)
			{
				throw new DSPBuilderException("SignalTap II failed");	
			}

		}
		
		int rc = RunQuartus.run(
				Executable.QUARTUS_MAP, 
				projectDirectory,	
				logStream,
				topLevelName);
		if(rc != 0)
		{
			throw new DSPBuilderException("Synthesis failed");	
		}

	}


	/**
	 * Runs fit, timing analysis and assembler in that order in the model's project directory. Each
	 * non-zero exit code stops the chain with a stage-specific message, so for example the
	 * assembler never runs after a failed timing analysis.
	 */
	private static void runFitter(File model, PrintStream logStream) throws IOException, InterruptedException, DSPBuilderException
	{
		String topLevelName = MdlXml.getSystemName(model);
		File projectDirectory = MdlXml.getQuartusProjectDir(model);
		
        int rc = RunQuartus.run(
        						Executable.QUARTUS_FIT,
        						projectDirectory, 
        						logStream, 
        						topLevelName);
        if (rc != 0)
        {
        	throw new DSPBuilderException ("Fitter failed");
        }
        rc = RunQuartus.run(
        					Executable.QUARTUS_STA,
        					projectDirectory, 
        					logStream, 
        					topLevelName);
        if (rc != 0)
        {
        	throw new DSPBuilderException ("Timing Analysis failed");
        }
        rc = RunQuartus.run(
				Executable.QUARTUS_ASM,
				projectDirectory, 
				logStream, 
				topLevelName);
        if (rc != 0)
        {
        	throw new DSPBuilderException ("Assembler failed");
        }

		
	}

	/**
	 * Holds the SignalTap values read from an existing STP file so they can be applied to the
	 * regenerated one.
	 */
	private static class StpPersistentInfo
	{
		private Map<Bit,ETriggerLevel> triggerLevels;
		private String device;
		private String chain;
		private int depth;
		public int getDepth() {
			return depth;
		}
		public void setDepth(int depth) {
			this.depth = depth;
		}
		public Map<Bit,ETriggerLevel> getTriggerLevels() {
			return triggerLevels;
		}
		public void setTriggerLevels(Map<Bit,ETriggerLevel> triggerLevels) {
			this.triggerLevels = triggerLevels;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public String getChain() {
			return chain;
		}
		public void setChain(String chain) {
			this.chain = chain;
		}
		
		

	}
	
	/**
	 * Loads the project's STP config, sets trigger levels, JTAG chain and JTAG device from the
	 * saved values, and writes the config back.
	 */
	private static void setStpPersistentInfo(File projectFile2, StpPersistentInfo settings)
		throws StpException, IOException
	{
		File stpFile = MdlXml.getQuartusStpFile(projectFile2);
		StpConfig stp = new StpConfig(stpFile);
		String jtagChain = settings.getChain();
		String device = settings.getDevice();
		int depth = settings.getDepth();
		Map<Bit,ETriggerLevel> triggerLevels = settings.getTriggerLevels();
		
		stp.setTriggerLevels(triggerLevels);

		stp.setJtagChain(jtagChain);
		stp.setJtagDevice(device);
		
		FileOutputStream stpFileStream = new FileOutputStream(stpFile);
		
		stp.write();
		
		stpFileStream.close();
		
		
		
		
	}
	
	/**
	 * Exceptions from StpConfig propagate to the caller; both synthesis methods catch them and
	 * continue without a restore.
	 */
	@SuppressWarnings("unchecked")
	private static StpPersistentInfo getStpPersistentInfo(File projectFile2)
		throws StpException, IOException 
	{
		File stpFile = MdlXml.getQuartusStpFile(projectFile2);
		StpConfig stp = new StpConfig(stpFile);
		Map<Bit,ETriggerLevel> triggerLevels = stp.getTriggerLevels();
		String jtagChain = stp.getJtagChain();
		String device = stp.getJtagDevice();
		int depth = stp.getDepth();
		StpPersistentInfo info = new StpPersistentInfo();
		info.setDepth(depth);
		info.setChain(jtagChain);
		info.setDevice(device);
		info.setTriggerLevels(triggerLevels);
		return info;
	}


	
	/**
	 * Does nothing when prjSettings is null. Otherwise it regenerates the project through
	 * ProjectWriter and writes the SDC file only after createProject returns true.
	 */
	private static void updateQuartusProject(
			File model, 
			ProjectSettings prjSettings,
			File projectDir, 
			IMessageLogger logger, 
			String topLevelName,
			PrintStream stream) throws DSPBuilderException
	{
		if (prjSettings != null)
		{
			ProjectWriter pw = new ProjectWriter(logger,stream);
			pw.setMdlFile(model);
			pw.setProjectDir(projectDir);
			pw.setProjectName(topLevelName);
			pw.setProjectSettings(prjSettings);
			boolean ok = pw.createProject();
			if (!ok) 
			{
				throw new DSPBuilderException ("Failed to update Quartus II project settings");
			}
			pw.createSdcFile();
		}
	}

	/**
	 * Defaults the simulation argument to false.
	 */
	private static boolean runMdl2Xml(PrintStream stream, MatlabCommandCallback matlab) throws InterruptedException
	{
		return runMdl2Xml(stream, matlab, false);
	}
	
	/**
	 * With a null callback the status stays "OK", so this returns true without any analysis. get
	 * blocks until the callback's result arrives, and an ExecutionException counts as "FAIL".
	 * Success is a case-sensitive "OK" prefix: "OK done" passes, while "ok" or "FAIL" returns
	 * false.
	 */
	private static boolean runMdl2Xml(PrintStream stream, MatlabCommandCallback matlab, boolean simulation) throws InterruptedException
	{
		stream.println("Info: Generating HDL");  
        boolean status = false;
		String matlabCommandStatus = "OK";

		if (matlab != null)
        {
			stream.println();
			stream.println("Info: Analyzing Simulink model");

			Future<String> statFromMatlab = matlab.executeMatlabCommand(String.format(RUN_MDLXML, simulation ? "true":"false"));
			try
			{
				matlabCommandStatus = statFromMatlab.get();
			} catch (ExecutionException ex)
			{
				matlabCommandStatus = "FAIL";
				stream.println("Exception from Matlab Callback "+ex);
			}
        }
		if (matlabCommandStatus.startsWith("OK"))
		{
			stream.println("Info: Analysis was successful");
			status = true;
		}
		return status;
	}

	/**
	 * Same decision rules as runMdl2Xml, but it prints no "Generating HDL" line or blank line,
	 * since runGenerateHDL logs its own progress.
	 */
	private boolean runMdl2Xml2(PrintStream stream, MatlabCommandCallback matlab, boolean forSimulation) throws InterruptedException
	{
		String matlabCommandStatus = "OK";
        boolean status = false;
		if (matlab != null)
        {
			stream.println("Info: Analyzing Simulink model");

			Future<String> statFromMatlab = matlab.executeMatlabCommand(String.format(RUN_MDLXML, forSimulation ? "true":"false"));
			try
			{
				matlabCommandStatus = statFromMatlab.get();
			} catch (ExecutionException ex)
			{
				matlabCommandStatus = "FAIL";
				stream.println("Exception from Matlab Callback "+ex);
			}
        }
		if (matlabCommandStatus.startsWith("OK"))
		{
			stream.println("Info: Analysis was successful");
			status = true;
		}
		return status;
	}


	/**
	 * Does nothing unless the report holder asks for report info. The mapper is built with the
	 * early-HDL flag so report node names resolve the same way as the flow that produced them.
	 * Usage and critical paths are stored first and then fired as two events.
	 */
	private void extractResourceUsage(IMessageLogger logger, File model) throws DSPBuilderException, IOException
	{

		if (quartusReportInfo.isReportInfoRequired())
		{
			NodeNameMapper nnm = new NodeNameMapper(model, projectSettings.isEarlyHDLGenerationDisabled());
			this.quartusReportInfo.setNodeNameMapper(nnm);
			ResourceUsageReader rur_reader = new ResourceUsageReader(logger, model, nnm);
			this.quartusReportInfo.setResourceUsage(rur_reader.getResourceUsage());	
			this.quartusReportInfo.setCriticalPaths(rur_reader.getCriticalPaths());
			if (this.eventForwarder != null)
			{
				eventForwarder.fireEvent(ResourceUsageEvent.class, new ResourceUsageEvent (rur_reader.getResourceUsage()));
				eventForwarder.fireEvent(TimingResultsEvent.class, new TimingResultsEvent (rur_reader.getCriticalPaths()));
			}
		}
	}
	
	/**
	 * Unlike extractResourceUsage, this always runs and replaces the holder's node name mapper
	 * before storing the violations.
	 */
	private void extractDrcViolations(IMessageLogger logger, File model) throws DSPBuilderException, IOException
	{
		NodeNameMapper nnm = new NodeNameMapper(model, projectSettings.isEarlyHDLGenerationDisabled());
		this.quartusReportInfo.setNodeNameMapper(nnm);
		DrcReportReader drcReader = new DrcReportReader(logger, model, nnm);
		this.quartusReportInfo.setDrcViolations(drcReader.getDrcViolations());
	}
	
	/**
	 * The dispatchers switch on these names, and PROGRAM is also the only key read from options.
	 */
	public enum Stage
	{
		TESTBENCH, MDL2XML, GENERATEHDL, CREATE_PROJECT, SYNTHESIS, FITTING, PROGRAM, DESIGN_ASSISTANT, FULL_COMPILE; 
	}

}
