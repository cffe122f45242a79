/*
 * Picks a simulation model for one block and prepares its files. It tries, in turn, a compiled
 * functional SystemC wrapper, a compiled cycle-accurate SystemC wrapper and a SimgenC model built
 * from generated Verilog. buildSimulationModel first builds the UniqueEntityID that the helpers
 * use to name files in the build directory, so the helpers depend on that call. Each path reuses
 * existing output where present; otherwise it generates output and asks the block to compile or
 * parse it. File paths and the chosen accuracy are handed to the block as dynamic parameters.
 */
package com.torrazo.dspbuilder.simulation.utility;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.dspbuilder.librarian.EntityGeneratorHelper;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.simulation.cache.UniqueEntityID;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetCycleAccurateSystemCModel;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.Pair;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 *
 * Based on simulation "parameters" and the properties of a model, attempts to create an appropriate Simulation DLL. This typically involves the generation of a wrapper
 * and its compilation.
 */
public final class EntitySimulationBuilder
{

	private EntityBlock  block;
	/**
	 * Set on each buildSimulationModel call and left null before the first one; every helper
	 * dereferences it.
	 */
	private UniqueEntityID id;
	private File buildDir;
	/**
	 * When true, the functional (bit-accurate) model is never tried.
	 */
	private boolean cycleAccuracyRequired;

	private static final String FUNCTIONAL_WRAPPER_VM = "com/torrazo/dspbuilder/compilation/templates/FastFunctionalWrapper.vm";
	private static final String CYCLE_ACCURATE_WRAPPER_VM = "com/torrazo/dspbuilder/compilation/templates/CycleAccurateWrapper.vm";
	/**
	 * Returned whenever no model path succeeds or the entity cannot be resolved.
	 */
	public static final Pair<String, String> CANNOT_SIMULATE = new Pair<String, String>("AlteraEntityBased", "CannotSimulate");
	private static final Pair<String, String> EXTERNAL_DLL_SIMULATION = new Pair<String, String>("AlteraEntityBased", "ExternalDLLSimulation");
	private final static String DLLFILE_DYNAMIC_PARAMETER = "DLLFILE";
	private final static String CPPFILE_DYNAMIC_PARAMETER = "CPPFILE";
	private final static String OFILE_DYNAMIC_PARAMETER = "OFILE";
	private static final Pair<String, String> SIMGEN_C_SIMULATION = new Pair<String, String>("AlteraMegaCore", "SimgenC");
	private static final String DLL_NAME_PARAM = "SimulationDLL";

	/**
	 * Appended to the entity's unique name; the .o and .cpp files are intermediates deleted after
	 * compiling, while the .dll is kept and reused as a cache on later calls.
	 */
	private static final String BIT_ACC_O_SUFFIX = "_bit_acc.o";
	private static final String BIT_ACC_CPP_SUFFIX = "_bit_acc.cpp";
	private static final String BIT_ACC_DLL_SUFFIX = "_bit_acc.dll";
	private static final String CYCLE_ACC_O_SUFFIX = "_cycle_acc.o";
	private static final String CYCLE_ACC_CPP_SUFFIX = "_cycle_acc.cpp";
	private static final String CYCLE_ACC_DLL_SUFFIX = "_cycle_acc.dll";
	
	/**
	 * The cycle-accurate SystemC path is tried only when this variable equals "on", compared
	 * ignoring case.
	 */
	private static final String CYCLE_ACCURATE_ENVIRONMENT_SWITCH = "USE_CYCLE_ACCURATE_SYSTEMC_MODELS";

	public EntitySimulationBuilder(EntityBlock block, File buildDir, boolean cycleAccuracyRequired)
	{
		this.block = block;
		this.buildDir = buildDir;
		this.cycleAccuracyRequired = cycleAccuracyRequired;
	}

	/**
	 * Builds a simulation model for the block.
	 * 
	 * @param messageLogger
	 * @param modelName
	 * @return the kind of simulation that can be used, or CANNOT_SIMULATE
	 * @throws DSPBLocationException
	 */
	public Pair<String, String> buildSimulationModel(IMessageLogger messageLogger, String modelName) throws DSPBLocationException
	{
		Pair<String, String> result;
		try
		{
			// If the entity cannot be resolved, the error is logged and nothing else runs, because
			// the helpers need this id.
			id = new UniqueEntityID(buildDir, block.getModuleStub());
		}
		catch (EntityNotFoundException e)
		{
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
			return CANNOT_SIMULATE;
		}

		try
		{
			// An IOException from the functional path is only logged, and the method falls through
			// to the other paths instead of failing.
			if (!cycleAccuracyRequired)
			{
				try
				{
					if (useBitAccurateModel(messageLogger))
					{
						block.setDynamicParam("cycle_accuracy_required","false");
						result = EXTERNAL_DLL_SIMULATION;
						return result;
					}
				}
				catch (IOException e)
				{
					messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
				}
			}
			String useCycleAccurateModels = null;
			try
			{
				// Unlike IO errors, a refused environment lookup aborts the whole call with a
				// DSPBLocationException.
				useCycleAccurateModels = System.getenv(CYCLE_ACCURATE_ENVIRONMENT_SWITCH);
			}
			catch (SecurityException e)
			{
				throw new DSPBLocationException("Problem when resolving the environment variable " + CYCLE_ACCURATE_ENVIRONMENT_SWITCH + ":" + e.getMessage());
			}

			try
			{
				// For example, "ON" or "On" enables this path; an unset variable or "1" goes
				// straight to SimgenC.
				if (useCycleAccurateModels != null && useCycleAccurateModels.compareToIgnoreCase("on") == 0)
				{
					if (useCycleAccurateSystemCModel(messageLogger))
					{
						block.setDynamicParam("cycle_accuracy_required","true");
						result = EXTERNAL_DLL_SIMULATION;
						return result;
					}
				}
			}
			catch (IOException e)
			{
				messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
			}
			// Last fallback, reached when earlier paths returned false or logged an IOException;
			// it marks the block as cycle accurate.
			if (useSimgenCModel(messageLogger, modelName))
			{
				block.setDynamicParam("cycle_accuracy_required","true");
				result = SIMGEN_C_SIMULATION;
				return result;
			}

		}
		catch (EntityNotFoundException e)
		{
			// An EntityNotFoundException from any helper ends up here and yields CANNOT_SIMULATE
			// after logging.
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
		}

		return CANNOT_SIMULATE;
	}

	/**
	 * Spaces are stripped from the model name, so "My FIR" gives files ending "_simgen_MyFIR.vo"
	 * and "_simgen_MyFIR.vo.simdb". Any exception is logged and reported as false.
	 */
	private boolean useSimgenCModel(IMessageLogger messageLogger, String modelName)
	{
		try
		{
			String strippedModelName = modelName.replace(" ","");
			
			String wrapperName = id.getUniqueName("_simgen_" + strippedModelName);
			File simDatabase = id.getUniqueFile("_simgen_" + strippedModelName + ".vo.simdb");
			File verilog = id.getUniqueFile("_simgen_" + strippedModelName + ".vo");
			File xmlMapFile = new File(DSPBuilderLocationInfo.getDSPBuilderLibDir(), "SimgenCMap.xml");
			// The hex path is a "db" directory beside the .vo file.
			File hexPath = new File(verilog.getParentFile(), "db");

			// These parameters are set before the reuse check, so a cached model still receives
			// them.
			block.setDynamicParam("vofile", verilog.getAbsolutePath());
			block.setDynamicParam("xmlmapfile", xmlMapFile.getAbsolutePath());
			block.setDynamicParam("is_megacore", "true");
			block.setDynamicParam("hex_file_path", hexPath.getAbsolutePath());

			// Reuse a previously generated model.
			if (simDatabase.exists() && verilog.exists())
				return true;

			block.showMegaCoreBusy();
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info,"Generating SimgenC model for " + block.getModuleStub().getEntityName(), ""));
			IModule module = block.getModuleStub().getIModule();

			// Only the Verilog is regenerated; the database is rebuilt from it below.
			if (!verilog.exists())
			{
				EntityGeneratorHelper.generateSimgenVO(module, buildDir, wrapperName, modelName, messageLogger);
			}
			// Generation may finish without producing the file, so existence is checked again.
			if (!verilog.exists())
				return false;

			block.parseSimgenVO();
			// Success is judged by whether the database file exists after parsing.
			if (simDatabase.exists())
				return true;
		}
		catch (Exception e)
		{
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
		}
		return false;
	}

	private boolean useBitAccurateModel(IMessageLogger messageLogger) throws EntityNotFoundException, DSPBLocationException, IOException
	{
		// An existing DLL counts as a finished model, and no module is loaded or compiled.
		File dll = id.getUniqueFile(BIT_ACC_DLL_SUFFIX);
		if (dll.exists())
		{
			block.setDynamicParam(DLL_NAME_PARAM, dll.getAbsolutePath());
			return true;
		}

		block.showMegaCoreBusy();
		IModule iModule  = block.getModuleStub().getIModule();

		IModuleGetFunctionalSystemCModel writer = null;
		boolean systemCModelAvailable = false;
		try
		{
			if (iModule.hasExtension(IModuleGetFunctionalSystemCModel.class))
			{
				writer = iModule.getExtension(IModuleGetFunctionalSystemCModel.class);
				if (writer != null && writer.hasFunctionalSystemCModel())
				{
					systemCModelAvailable = true;
				}
			}

			// Without a functional SystemC model nothing is written, and the caller moves on to
			// the next path.
			if (!systemCModelAvailable)
				return false;

			File wrapper = id.getUniqueFile(BIT_ACC_CPP_SUFFIX);
			// The parent directory may not exist yet on a first build.
			wrapper.getParentFile().mkdirs();
			wrapper.createNewFile();
			
			VelocityGenerator generator = new VelocityGenerator();
			generator.setLogger(messageLogger);
			generator.addToContext("module", iModule);
			generator.addToContext("modelWriter", writer);
			generator.addToContext("ports", block.getVisiblePorts());

			// The module's SystemC text is rendered into memory and placed in the template context
			// as "systemC".
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writer.generateSystemC(out,messageLogger);
			generator.addToContext("systemC", out.toString());
			generator.merge(FUNCTIONAL_WRAPPER_VM, wrapper);
			File ofile = id.getUniqueFile(BIT_ACC_O_SUFFIX);
			
			// remove stale outputs before compiling
			ofile.delete();
			dll.delete();
			
			// Paths for this build are handed to the block just before compileSimulationModel.
			block.setDynamicParam(CPPFILE_DYNAMIC_PARAMETER, wrapper.getAbsolutePath());
			block.setDynamicParam(DLLFILE_DYNAMIC_PARAMETER, dll.getAbsolutePath());
			block.setDynamicParam(OFILE_DYNAMIC_PARAMETER, ofile.getAbsolutePath());
			block.compileSimulationModel();

			// clean up
			wrapper.delete();
			ofile.delete();
			// The name is recorded even if compiling failed; the return value reports whether the
			// DLL was actually produced.
			block.setDynamicParam(DLL_NAME_PARAM, dll.getAbsolutePath());
			return dll.exists();
		}
		catch (LinkageError eAll)
		{
			// Linkage errors are printed to standard error rather than sent to the logger, and the
			// method reports no model.
			eAll.printStackTrace();
		}
		return false;

	}

	private boolean useCycleAccurateSystemCModel(IMessageLogger messageLogger) throws EntityNotFoundException, DSPBLocationException, IOException
	{
		File dll = id.getUniqueFile(CYCLE_ACC_DLL_SUFFIX);
		if (dll.exists())
		{
			block.setDynamicParam(DLL_NAME_PARAM, dll.getAbsolutePath());
			return true;
		}
		
		// This flag file records an earlier finding that the module lacks a cycle-accurate model,
		// so later calls return early without loading the module.
		File flagFile = id.getUniqueFile("_no_cyc_acc.flg");
		if (flagFile.exists())
		{
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "Note: block flagged as having no cycle-accurate model", ""));
			return false;
		}

		block.showMegaCoreBusy();
		IModule iModule = block.getModuleStub().getIModule();
		// Only the extension's presence is checked here, unlike the functional path, which also
		// asks the writer whether a model exists.
		if (iModule.hasExtension(IModuleGetCycleAccurateSystemCModel.class))
		{
			IModuleGetCycleAccurateSystemCModel extension = iModule.getExtension(IModuleGetCycleAccurateSystemCModel.class);

			File wrapper = id.getUniqueFile(CYCLE_ACC_CPP_SUFFIX);
			wrapper.getParentFile().mkdirs();
			wrapper.createNewFile();

			VelocityGenerator generator = new VelocityGenerator();
			generator.setLogger(messageLogger);
			generator.addToContext("module", iModule);
			generator.addToContext("modelWriter", extension);
			generator.addToContext("ports", block.getVisiblePorts());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			extension.generateSystemC(out,messageLogger);
			generator.addToContext("systemC", out.toString());
			generator.merge(CYCLE_ACCURATE_WRAPPER_VM, wrapper);
			File ofile = id.getUniqueFile(CYCLE_ACC_O_SUFFIX);
			
			// remove stale outputs before compiling
			ofile.delete();
			dll.delete();
			
			block.setDynamicParam(CPPFILE_DYNAMIC_PARAMETER, wrapper.getAbsolutePath());
			block.setDynamicParam(DLLFILE_DYNAMIC_PARAMETER, dll.getAbsolutePath());
			block.setDynamicParam(OFILE_DYNAMIC_PARAMETER, ofile.getAbsolutePath());
			block.compileSimulationModel();

			// clean up
			wrapper.delete();
			ofile.delete();
			block.setDynamicParam(DLL_NAME_PARAM, dll.getAbsolutePath());
			return dll.exists();
		}
		// The flag is written so the next call stops at the flag check; failing to create it is
		// only logged.
		messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "Note: block has no cycle-accurate model", ""));
		flagFile.getParentFile().mkdirs();
		try
		{
			flagFile.createNewFile();
		}
		catch (IOException e)
		{
			messageLogger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Error, e.getMessage(), ""));
		}
		return false;
	}

}
