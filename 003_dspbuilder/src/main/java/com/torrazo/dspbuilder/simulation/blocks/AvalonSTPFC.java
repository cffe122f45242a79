/*
 * Wraps a library packet-format-converter module as a block, turning the block's mask parameters
 * into module settings, block ports, simulation parameters and generated HDL. getModule loads the
 * module once from a librarian catalog card and caches it in `module`, and every other method
 * reads or changes that one instance. isValid, which the template constraint also runs, pushes the
 * parameter values onto the module, names it "alt_avalonst_pfc_<id>" and asks it to validate.
 * generate and getPortsAndConfigureParameters derive every file name and path from that module
 * name. generate writes an optional reset wrapper, has the module emit HDL, runs quartus_map to
 * build a simulation netlist, and writes source scripts and an entity import file next to it.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.librarian.AvalonSTPortOrderer;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.serialisation.EntityImportFileWriter;
import com.torrazo.dspbuilder.simulation.ConstraintViolationException;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.dspbuilder.simulation.MaskInitialisationException;
import com.torrazo.dspbuilder.simulation.UniqueIdBlockAdapter;
import com.torrazo.dspbuilder.simulation.extensions.IUniqueIdBlock;
import com.torrazo.dspbuilder.simulation.templates.AbstractPortDescriptionTemplate;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.StaticPortDescriptionTemplate;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AvalonSTPFC extends ExternalIModuleBlock implements IUniqueIdBlock {
	/**
	 * Cached module created on first use by getModule; it stays null while the lookup fails, and
	 * generate, isValid and getPortsAndConfigureParameters each check for that first.
	 */
	private IModule module;

	public AvalonSTPFC(final BlockTemplate t, final String resourceId) {
		super(t, resourceId);
		addExtension(AvalonSTPFC.class, this);
		addExtension(IUniqueIdBlock.class, this);
		// The constraint reruns isValid during mask evaluation, so a configuration the module
		// rejects surfaces as a ConstraintViolationException; each check also rewrites the
		// module's values and name as a side effect.
		t.addConstraint(new IConstraint() {
			@Override
			public void check(final IMiniEval eval, final IMiniEvalSymbolTable symtab)
					throws MaskInitialisationException, MiniEvalException {
				if (!isValid()) {
					throw new ConstraintViolationException("Invalid configuration");
				}
			}
		});
	}

	/**
	 * Returns false when the existing outputs are current and true after a full regeneration;
	 * throws when the module is missing or quartus_map exits with a non-zero code.
	 */
	public boolean generate() throws DSPBuilderException, IOException, InterruptedException {
		if (getModule() == null) {
			throw new DSPBuilderException("Can't find Packet Format Converter. Make sure SOPC Builder is installed.");
		}
		DSPBSymbolTable parameters = getParamMap();
		// The user reset option is on only when the parameter is exactly "1".
		boolean userReset = parameters.get("userReset").equals("1");
		File modelDirectory = new File(getModel().getFilename());
		String entityName = getModule().getName();

		// Every generated file goes into the directory that holds the entity import file.
		File libPath = MdlXml.getEntityImportFile(modelDirectory, entityName).getParentFile();

		// With user reset the module's HDL gets an "_int" suffix and the wrapper takes the plain
		// entity name, e.g. entity alt_avalonst_pfc_3 gives alt_avalonst_pfc_3_int.v wrapped by
		// alt_avalonst_pfc_3.vhd; without it both names are the entity name and the wrapper name
		// stays null.
		String generatedVerilogFilename = entityName;
		String validVerilogFilename = null;
		if (userReset) {
			generatedVerilogFilename = entityName + "_int";
			validVerilogFilename = entityName;
		}

		// The .vo and .simdb names always follow the entity name, while the .v and .vho names
		// follow the generated name and so carry "_int" under user reset.
		File voFile = new File(libPath, entityName + ".vo");
		File verilogFile = new File(libPath, generatedVerilogFilename + ".v");
		File vhoFile = new File(libPath, generatedVerilogFilename + ".vho");
		File simdbFile = new File(libPath, entityName + ".vo.simdb");

		String checksum = parameters.get("checksum");
		// Regeneration is skipped only when the stored checksum equals generateChecksum() and both
		// the Verilog file and the simdb file exist; deleting either one forces a rebuild.
		if ((generateChecksum().equals(checksum)) && verilogFile.exists() && simdbFile.exists()) {
			// No need to regenerate
			return false;
		}

		// Discards every message from the module's HDL generator.
		IMessageLogger logger = new IMessageLogger() {
			@Override
			public void receiveMessage(final IMessage message) {
			}
		};

		// The wrapper is written before HDL generation; writeWrapper creates libPath if it does
		// not exist yet.
		if (userReset) {
			writeWrapper(generatedVerilogFilename, validVerilogFilename, libPath);
		}

		getModule().getGenerator().setDestinationPaths(libPath, libPath);
		getModule().getGenerator().setGenerationLanguage(IModuleGenerateHDL.HDLLanguage.VHDL);
		getModule().getGenerator().generateHDL(generatedVerilogFilename, logger, null);

		// Removes any earlier .vo before quartus_map runs, so the file present afterwards comes
		// from this run.
		voFile.delete();
		ProcessBuilder pb = new ProcessBuilder();
		List<String> commandList = new ArrayList<>();
		// The tool is run by absolute path from the bin directory under the root reported by
		// DSPBuilderLocationInfo.
		File binDir = new File(DSPBuilderLocationInfo.getQuartusRootDir(), "bin");
		commandList.add(new File(binDir, "quartus_map").getPath());
		commandList.add(entityName);

		// Builds, for example, "quartus_map E --source=E_int.v --source=E.vhd --simgen ..." when
		// user reset is on, or "quartus_map E --source=E.v --simgen ..." when it is off.
		commandList.add("--source=" + generatedVerilogFilename + ".v");
		if (userReset) {
			commandList.add("--source=" + validVerilogFilename + ".vhd");
		}
		commandList.add("--simgen");
		commandList.add("--simgen_parameter=SIMGEN_C_NETLIST=ON,SIMGEN_OPTIMIZATION=OFF");
		pb.command(commandList);
		// Running in libPath lets the bare file names resolve; merging stderr into stdout means
		// one reader drains all of the tool's output.
		pb.directory(libPath);
		pb.redirectErrorStream(true);
		Process p = pb.start();
		BufferedInputStream extImodIn = new BufferedInputStream(p.getInputStream());
		final InputStreamReader r = new InputStreamReader(new BufferedInputStream(extImodIn));
		final StringBuffer resultBuf = new StringBuffer();
		// Drains the merged output into resultBuf, reading up to 20 chars whenever ready() reports
		// data and sleeping 10 ms otherwise, so the child does not stall on a full pipe while
		// waitFor blocks. The loop ends only through an exception, such as the IOException that
		// ready() throws once r is closed below.
		new Thread() {
			@Override
			public void run() {
				final int BUFFER_LENGTH = 20;
				final long SLEEPTIME = 10;
				final char[] buf = new char[BUFFER_LENGTH];
				try {
					for (;;) {
						if (r.ready()) {
							int len = r.read(buf, 0, BUFFER_LENGTH);
							resultBuf.append(buf, 0, len);
						} else {
							sleep(SLEEPTIME);
						}
					}
				} catch (IOException e) {
					e.toString();
				} catch (InterruptedException e) {
					e.toString();
				}
			}
		}.start();
		// Blocks until quartus_map exits; the exit code decides whether the scripts are written.
		int exitCode = p.waitFor();

		r.close();
		extImodIn.close();
		if (exitCode != 0) {
			throw new DSPBuilderException("quartus_map failed with exit code " + exitCode);
		}
		// now generate the Quartus II source file script

		int numSources = Integer.parseInt(parameters.get("NumSources"));

		// Writes one SOURCE_FILE line per file relative to $mdldir. For NumSources 2 and no user
		// reset the lines name E.v, E_fifo_out0.v and E_fifo_out1.v inside the library directory.
		File add_file = new File(libPath, entityName + "_add.tcl");
		FileWriter writer = new FileWriter(add_file);
		writer.write("set_global_assignment -name SOURCE_FILE $mdldir/" + libPath.getName() + "/"
				+ verilogFile.getName() + "\n");
		if (userReset) {
			writer.write("set_global_assignment -name SOURCE_FILE $mdldir/" + libPath.getName() + "/"
					+ validVerilogFilename + ".vhd\n");
		}
		// FIFO indices start at 0 here, while the SourceFormat and SymbolsPerBeatSource parameters
		// are numbered from 1.
		for (int i = 0; i < numSources; i++) {
			String udpFilename = generatedVerilogFilename + "_fifo_out" + i + ".v";
			writer.write("set_global_assignment -name SOURCE_FILE $mdldir/" + libPath.getName() + "/" + udpFilename
					+ "\n");
		}
		writer.close();
		// now generate the script for modelsim
		File add_modelsim_file = new File(libPath, entityName + "_add_msim.tcl");
		FileWriter writer_modelsim = new FileWriter(add_modelsim_file);
		writer_modelsim.write("compile_file work $mdldir/" + libPath.getName() + "/" + vhoFile.getName() + "\n");
		if (userReset) {
			writer_modelsim.write("compile_file work $mdldir/" + libPath.getName() + "/" + validVerilogFilename
					+ ".vhd\n");
		}
		writer_modelsim.close();
		// The entity import file is written last, only after quartus_map has succeeded and both
		// scripts exist.
		writeEntityImportFile(userReset);
		return true;
	}

	/**
	 * Emits a VHDL entity named validVerilogFilename with every module port plus an aclr input.
	 * Its architecture instantiates the generated module as a component, maps every port through
	 * by name and feeds the reset_n role port a combined internal reset.
	 */
	private void writeWrapper(final String generatedVerilogFilename, final String validVerilogFilename,
			final File libPath) throws IOException, DSPBuilderException {
		if (!libPath.exists()) {
			libPath.mkdirs();
		}
		File verilogFile = new File(libPath, validVerilogFilename + ".vhd");
		FileWriter writer = new FileWriter(verilogFile);
		List<IPort> allPorts = new ArrayList<>();
		// Ports are collected once, in connection point order, so the entity, the component and
		// the port map all list them in the same sequence.
		for (IConnectionPoint connectionPoint : getModule().getConnectionPoints()) {
			for (IPort p : connectionPoint.getPorts()) {
				allPorts.add(p);
			}
		}

		writer.write("library IEEE;\n");
		writer.write("use IEEE.std_logic_1164.all;\n\n");
		// emit the entity
		writer.write("entity " + validVerilogFilename + " is\n");
		writer.write("port(\n");
		boolean firstPort = true;
		for (IPort p : allPorts) {
			if (firstPort) {
				firstPort = false;
			} else {
				writer.write(";\n");
			}
			writer.write('\t' + p.getName() + " : ");
			// Only Input and Output are accepted; any other direction aborts with a
			// DSPBuilderException and leaves the file partly written.
			switch (p.getDirection()) {
			case Input:
				writer.write("in ");
				break;
			case Output:
				writer.write("out ");
				break;
			default:
				throw new DSPBuilderException();
			}
			// A port becomes a vector when it is declared as one or is wider than 1 bit, e.g.
			// width 8 gives std_logic_vector(7 downto 0).
			if (p.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR) || (p.getWidth() > 1)) {
				writer.write("std_logic_vector(" + Integer.toString(p.getWidth() - 1) + " downto 0)");
			} else {
				writer.write("std_logic");
			}
		}
		// The leading ";" closes the last module port, so aclr always comes after all module
		// ports.
		writer.write(";\n\taclr : in std_logic");
		writer.write("\n);\n");
		writer.write("end entity;\n\n\n");

		// emit the architecture
		writer.write("architecture rtl of " + validVerilogFilename + " is\n\n");
		// emit a component declaration
		writer.write("component " + generatedVerilogFilename + " is\n");
		writer.write("port(\n");
		// The component declaration repeats the module's ports without aclr, since the generated
		// module has no such port.
		boolean firstPortComponent = true;
		for (IPort p : allPorts) {
			if (firstPortComponent) {
				firstPortComponent = false;
			} else {
				writer.write(";\n");
			}
			writer.write('\t' + p.getName() + " : ");
			switch (p.getDirection()) {
			case Input:
				writer.write("in ");
				break;
			case Output:
				writer.write("out ");
				break;
			default:
				throw new DSPBuilderException();
			}
			if (p.getVhdlType().equals(IPort.VhdlType.STD_LOGIC_VECTOR) || (p.getWidth() > 1)) {
				writer.write("std_logic_vector(" + Integer.toString(p.getWidth() - 1) + " downto 0)");
			} else {
				writer.write("std_logic");
			}
		}
		writer.write("\n);\n");
		writer.write("end component " + generatedVerilogFilename + ";\n\n");
		// emit a signal declaration
		writer.write("signal reset_n_iternal : std_logic;\n\n");
		// begin architecture
		writer.write("begin\n");
		// The internal reset is low whenever reset_n is low or aclr is high; this line refers to
		// an entity port literally named reset_n.
		writer.write("reset_n_iternal <= reset_n and not aclr;\n\n");
		// instantiate the component
		writer.write("thePFC : " + generatedVerilogFilename + "\n");
		writer.write("port map (\n");
		boolean firstConnection = true;
		for (IPort p : allPorts) {
			if (firstConnection) {
				firstConnection = false;
			} else {
				writer.write(",\n");
			}
			// Only the port whose role is reset_n is redirected to the internal reset; every other
			// port connects to the entity port of the same name.
			if (p.getRole().equals("reset_n")) {
				writer.write('\t' + p.getName() + " => " + "reset_n_iternal");
			} else {
				writer.write('\t' + p.getName() + " => " + p.getName());
			}
		}
		writer.write("\n);\n\n");
		writer.write("end architecture;\n");
		writer.close();
	}

	/**
	 * Describes the block's ports to EntityImportFileWriter, declaring VHDL under user reset
	 * because the wrapper is VHDL, and Verilog otherwise.
	 */
	private void writeEntityImportFile(final boolean userReset) throws DSPBuilderException, IOException {
		File modelDirectory = new File(getModel().getFilename());
		String entityName = getModule().getName();

		// Unlike generate, this keeps the import file path itself rather than its parent
		// directory.
		File libPath = MdlXml.getEntityImportFile(modelDirectory, entityName);
		IModuleGenerateHDL.HDLLanguage language = IModuleGenerateHDL.HDLLanguage.VERILOG;
		if (userReset) {
			language = IModuleGenerateHDL.HDLLanguage.VHDL;
		}
		EntityImportFileWriter entityImportFile = new EntityImportFileWriter(libPath, entityName, entityName
				+ "_import", language);
		List<IPort> allPorts = new ArrayList<>();
		// Ends up holding the clock from the last clock interface seen, and every non-clock port
		// is bound to it.
		EntityImportFileWriter.Clock useForAuto = null;
		for (IConnectionPoint connectionPoint : getModule().getConnectionPoints()) {
			// Clock interfaces become clock entries; ports of every other interface are gathered
			// as plain ports.
			if (connectionPoint.getType().equals("clock")) {
				IPort clk = null;
				IPort reset = null;
				for (IPort p : connectionPoint.getPorts()) {
					if (p.getRole().equals("clk")) {
						clk = p;
					} else if (p.getRole().equals("reset_n") || p.getRole().equals("reset")) {
						reset = p;
					}
				}
				// A clock interface without a clk or reset role port aborts the whole file.
				if (clk == null) {
					throw new DSPBuilderException("Missing clock port on block " + entityName);
				}
				if (reset == null) {
					throw new DSPBuilderException("Missing reset port on block " + entityName);
				}

				useForAuto = entityImportFile.addClock(connectionPoint.getName(), clk.getName(), reset.getName(), reset
						.getRole().equals("reset"));
			} else {
				for (IPort p : connectionPoint.getPorts()) {
					allPorts.add(p);
				}
			}
		}
		if (useForAuto == null) {
			throw new DSPBuilderException("Missing clock interface on block " + entityName);
		}
		// The aclr input is declared like any other wire port, bound to the same clock.
		if (userReset) {
			allPorts.add(getDummyUserResetPort());
		}
		for (IPort p : allPorts) {
			IPort.VhdlType vhdlType = p.getVhdlType();
			int width = p.getWidth();
			// A single-bit type is widened to a vector when the width exceeds 1, matching the
			// wrapper's port declarations.
			if ((width > 1) && (vhdlType == IPort.VhdlType.STD_LOGIC)) {
				// Force it to the vector type if it is more than one wide.
				vhdlType = IPort.VhdlType.STD_LOGIC_VECTOR;
			}
			String type = vhdlType.toString();
			String role = "wire";
			entityImportFile.addPort(p.getName(), role, p.getDirection(), type, width, useForAuto);
		}
		entityImportFile.writeFile();
	}

	/**
	 * Serialises the parameters as newline-separated text: source count, sink count, then a format
	 * and symbols-per-beat pair for each sink and then for each source. For one sink and one
	 * source that gives six lines. The three flag strings are then joined with no separator, e.g.
	 * "0", "1" and "0" give "010", followed by the trimmed symbol width, a newline and the long
	 * version string.
	 */
	@Override
	String getParamString(final DSPBSymbolTable parameters) {

		String paramString = "";
		String sourceNum = parameters.get("NumSources");
		String sinkNum = parameters.get("NumSinks");

		paramString += sourceNum + '\n';
		paramString += sinkNum + '\n';
		int n_sinks = Integer.parseInt(sinkNum);
		// Parameter names are numbered from 1, e.g. SinkFormat1 up to SinkFormatN.
		for (int i = 1; i <= n_sinks; i++) {
			String sink_format = parameters.get("SinkFormat" + i);
			String sink_sym = parameters.get("SymbolsPerBeatSink" + i);
			paramString += sink_format + '\n';
			paramString += sink_sym + '\n';
		}
		int n_sources = Integer.parseInt(sourceNum);
		for (int i = 1; i <= n_sources; i++) {
			String source_format = parameters.get("SourceFormat" + i);
			String source_sym = parameters.get("SymbolsPerBeatSource" + i);
			paramString += source_format + '\n';
			paramString += source_sym + '\n';
		}

		String splitData = parameters.get("splitData");
		String multiPacketMapping = parameters.get("multiMapping");
		String userReset = parameters.get("userReset");
		String symbolWidth = parameters.get("SymbolWidth").trim() + '\n';
		// Including the build string means a version change alone changes the result.
		String buildNumber = DSPBuilderVersion.getCurrentVersion().getLongString();

		paramString += (splitData + multiPacketMapping + userReset + symbolWidth + buildNumber);
		return paramString;
	}

	@Override
	public boolean isValid() {
		// Returns false without touching any parameters when the module cannot be loaded; a
		// non-numeric count or width makes parseInt throw instead of returning false.
		if (getModule() == null) {
			System.out.println("Can't find Packet Format Converter. Make sure SOPC Builder is installed.");
			return false;
		}
		DSPBSymbolTable parameters = getParamMap();
		String sourceNumString = parameters.get("NumSources");
		int sinkNum = Integer.parseInt(parameters.get("NumSinks"));
		int sourceNum = Integer.parseInt(sourceNumString);
		List<String> sourceFormats = new ArrayList<>(sourceNum);
		List<String> sinkFormats = new ArrayList<>(sinkNum);
		List<Integer> sourceSymbols = new ArrayList<>(sourceNum);
		List<Integer> sinkSymbols = new ArrayList<>(sinkNum);

		getModule().setValue("numInInterfaces", sinkNum);
		getModule().setValue("numOutInterfaces", sourceNum);

		for (int i = 0; i < sinkNum; i++) {
			// Spaces are stripped from each format before it reaches the module, whereas
			// getParamString keeps them as written.
			String sinkFormat = parameters.get("SinkFormat" + (i + 1)).replace(" ", "");
			int sinkSymbol = Integer.parseInt(parameters.get("SymbolsPerBeatSink" + (i + 1)));
			sinkFormats.add(sinkFormat);
			sinkSymbols.add(sinkSymbol);
		}
		for (int i = 0; i < sourceNum; i++) {
			String sourceFormat = parameters.get("SourceFormat" + (i + 1)).replace(" ", "");
			int sourceSymbol = Integer.parseInt(parameters.get("SymbolsPerBeatSource" + (i + 1)));
			sourceFormats.add(sourceFormat);
			sourceSymbols.add(sourceSymbol);
		}
		getModule().setValue("inPacketDescriptions", sinkFormats);
		getModule().setValue("outPacketDescriptions", sourceFormats);
		getModule().setValue("inSymbolsPerBeats", sinkSymbols);
		getModule().setValue("outSymbolsPerBeats", sourceSymbols);

		final String splitData = parameters.get("splitData");
		final String multiPacketMapping = parameters.get("multiMapping");
		final String symbolWidthString = parameters.get("SymbolWidth");
		// Each flag becomes true only when its parameter is exactly "1".
		getModule().setValue("splitData", splitData.equals("1"));
		getModule().setValue("multiPacketMapping", multiPacketMapping.equals("1"));
		getModule().setValue("dataBitsPerSymbol", Integer.parseInt(symbolWidthString.trim()));
		int id;

		// get an unique block id
		try {
			// Returns false when no unique id can be obtained, leaving the module's earlier name
			// unchanged.
			id = getId();
		} catch (MiniEvalException e) {
			return false;
		}
		// For example id 4 names the module alt_avalonst_pfc_4; that name is the entity name
		// behind every generated file and path.
		getModule().setName("alt_avalonst_pfc_" + id);
		// The result is the module's own validation verdict, with its messages printed to standard
		// output and error.
		return getModule().validate(LoggerFactory.createStdOutErrPrettyLogger());

	}

	/**
	 * Returns an empty list when the module is missing. Otherwise it returns one port template per
	 * port in the order processPorts gives. As a side effect it pushes names, widths, types,
	 * clocks and resets onto the block as space-separated lists.
	 */
	@Override
	public List<? extends AbstractPortDescriptionTemplate> getPortsAndConfigureParameters()
			throws DSPBuilderException {
		List<StaticPortDescriptionTemplate> result = new ArrayList<>();
		if (getModule() == null) {
			System.out.println("Can't find Packet Format Converter. Make sure SOPC Builder is installed.");
			return result;
		}
		List<IPort> allPorts = new ArrayList<>();
		List<IPort> clocks = new ArrayList<>();
		List<IPort> resets = new ArrayList<>();

		processPorts(allPorts, clocks, resets);

		String inputNames = "";
		String outputNames = "";
		int numInputs = 0;
		int numOutputs = 0;
		String inputWidths = "";
		String outputWidths = "";
		String inputWidthsR = "";
		String outputWidthsR = "";
		String inputDelayed = "";
		String inputTypes = "";
		String outputTypes = "";

		for (IPort p : allPorts) {
			IPort.VhdlType vhdlType = p.getVhdlType();
			int width = p.getWidth();
			// Wider than 1 bit forces a vector, which maps to UINT with code "u "; a single-bit
			// std_logic maps to BIT with code "b ".
			if (width > 1) {
				// Force it to the vector type if it is more than one wide.
				vhdlType = IPort.VhdlType.STD_LOGIC_VECTOR;
			}
			DSPBuilderType.DSPBuilderPortType dspBuilderType;
			String dspBuilderTypeChar;
			switch (vhdlType) {
			case STD_LOGIC_VECTOR:
				dspBuilderType = DSPBuilderType.DSPBuilderPortType.UINT;
				dspBuilderTypeChar = "u ";
				break;
			case STD_LOGIC:
				dspBuilderType = DSPBuilderType.DSPBuilderPortType.BIT;
				dspBuilderTypeChar = "b ";
				break;
			default:
				throw new DSPBuilderException();
			}
			ExtendedDirection direction;
			boolean delayed;
			switch (p.getDirection()) {
			// For inputs data (8 bits) and valid (1 bit), inNames becomes " data valid", inBwls "8
			// 1 ", inBwrs "0 0 ", inTypes "u b " and inDelayed "1 1 ".
			case Input:
				direction = ExtendedDirection.INPORT;
				inputNames += " " + p.getName();
				numInputs++;
				inputWidths += Integer.toString(p.getWidth()) + " ";
				inputWidthsR += "0 ";
				inputDelayed += "1 ";
				delayed = true;
				inputTypes += dspBuilderTypeChar;
				break;
			// Outputs are marked not delayed and get no entry in any delayed list.
			case Output:
				direction = ExtendedDirection.OUTPORT;
				outputNames += " " + p.getName();
				numOutputs++;
				outputWidths += Integer.toString(p.getWidth()) + " ";
				outputWidthsR += "0 ";
				outputTypes += dspBuilderTypeChar;
				delayed = false;
				break;
			default:
				throw new DSPBuilderException();
			}

			DSPBuilderType t = new DSPBuilderType(p.getWidth(), 0, dspBuilderType);
			StaticPortDescriptionTemplate portDescription = new StaticPortDescriptionTemplate(p.getName(), direction,
					t, "wire", false);
			portDescription.setDelayed(delayed);
			result.add(portDescription);
		}

		DSPBSymbolTable parameters = getParamMap();
		File modelDirectory = new File(getModel().getFilename());
		String entityName = getModule().getName();
		File libPath = MdlXml.getEntityImportFile(modelDirectory, entityName).getParentFile();
		String clocks_array = "";
		String resetNames = "";
		String resetTypes = "";
		String resetLengths = "";
		for (IPort clkPort : clocks) {
			clocks_array += clkPort.getName() + " ";
		}
		// Every reset gets length 5. Its type is "L" for the reset_n role and "H" for reset; any
		// other role adds a name and a length but no type.
		int resetLength = 5;
		for (IPort p : resets) {
			resetNames += p.getName() + " ";
			if (p.getRole().equals("reset_n")) {
				resetTypes += "L ";
			} else if (p.getRole().equals("reset")) {
				resetTypes += "H ";
			}
			resetLengths += resetLength + " ";
		}

		parameters.setOnSimulinkBlock("use_systemC_model", "off");
		parameters.setOnSimulinkBlock("inNames", inputNames);
		parameters.setOnSimulinkBlock("outNames", outputNames);
		parameters.setOnSimulinkBlock("n_input_port", Integer.toString(numInputs));
		parameters.setOnSimulinkBlock("n_output_port", Integer.toString(numOutputs));
		// This relative path names the same .vo file that generate deletes and quartus_map
		// rebuilds.
		parameters.setOnSimulinkBlock("vofile", libPath.getName() + File.separator + getModule().getName() + ".vo");
		parameters.setOnSimulinkBlock("inBwls", inputWidths);
		parameters.setOnSimulinkBlock("inBwrs", inputWidthsR);
		parameters.setOnSimulinkBlock("outBwls", outputWidths);
		parameters.setOnSimulinkBlock("outBwrs", outputWidthsR);
		parameters.setOnSimulinkBlock("inTypes", inputTypes);
		parameters.setOnSimulinkBlock("outTypes", outputTypes);
		parameters.setOnSimulinkBlock("inDelayed", inputDelayed);
		parameters.setOnSimulinkBlock("array_clocks", clocks_array);
		parameters.setOnSimulinkBlock("resetNames", resetNames);
		parameters.setOnSimulinkBlock("resetTypes", resetTypes);
		parameters.setOnSimulinkBlock("resetLengths", resetLengths);
		// Matches the "_import" entity name that writeEntityImportFile passes to
		// EntityImportFileWriter.
		parameters.setOnSimulinkBlock("entityName", getModule().getName() + "_import");

		// The translation map is read from lib/SimgenCMap.xml under the root directory.
		File libDir = new File(DSPBuilderLocationInfo.getDSPBuilderRootDir(), "lib");
		File translationMapFile = new File(libDir, "SimgenCMap.xml");
		parameters.setOnSimulinkBlock("xmlmapfile", translationMapFile.getPath());
		return result;
	}

	@Override
	public boolean requestDynamicParam(final String name) {
		// Only hex_file_path is handled, and it is stored as an empty value; every other name
		// returns false.
		if (name.equals("hex_file_path")) {
			storeDynamicParam(name, "");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both id methods delegate to UniqueIdBlockAdapter, and isValid uses getId to name the module.
	 */
	@Override
	public int getId() throws MiniEvalException {
		return UniqueIdBlockAdapter.getId(this);
	}

	@Override
	public int getNewUniqueId() throws MiniEvalException {
		return UniqueIdBlockAdapter.getNewUniqueId(this);
	}

	/**
	 * Fills allPorts in the order start-side inputs, end-side inputs, aclr under user reset,
	 * end-side outputs, start-side outputs. Clock interface ports are sorted into clocks and
	 * resets by role, and ports with other roles there are dropped. Any interface type other than
	 * avalon_streaming or clock throws.
	 */
	private void processPorts(final List<IPort> allPorts, final List<IPort> clocks, final List<IPort> resets)
			throws DSPBuilderException {
		List<? extends IConnectionPoint> connectionPoints = getModule().getConnectionPoints();
		List<IPort> startIns = new ArrayList<>();
		List<IPort> startOuts = new ArrayList<>();
		List<IPort> endIns = new ArrayList<>();
		List<IPort> endOuts = new ArrayList<>();
		List<IPort> userResets = new ArrayList<>();
		ArrayList<IPort> others = new ArrayList<>();
		for (IConnectionPoint cp : connectionPoints) {
			String type = cp.getType();
			boolean isStart = cp.isStart();
			if (type.equals("avalon_streaming")) {
				List<IPort> ins;
				List<IPort> outs;
				// The interface's isStart flag decides whether its ports go into the start-side or
				// end-side lists.
				if (isStart) {
					ins = startIns;
					outs = startOuts;
				} else {
					ins = endIns;
					outs = endOuts;
				}
				// Streaming ports within an interface follow AvalonSTPortOrderer's display order,
				// and that order carries into the block's port list.
				for(IPort port : AvalonSTPortOrderer.getPortsOrderedForDisplay(cp)) {
					switch (port.getDirection()) {
					case Input:
						ins.add(port);
						break;
					case Output:
						outs.add(port);
						break;
					default:
						throw new DSPBuilderException("Unrecognized port.");
					}
				}
			} else if (type.equals("clock")) {
				for (IPort p : cp.getPorts()) {
					if (p.getRole().equals("clk")) {
						clocks.add(p);
					} else if (p.getRole().equals("reset_n") || p.getRole().equals("reset")) {
						resets.add(p);
					}
				}
			} else {
				throw new DSPBuilderException("Unrecognized port.");
			}
		}

		if (getParamMap().get("userReset").equals("1")) {
			userResets.add(getDummyUserResetPort());
		}

		allPorts.addAll(startIns);
		allPorts.addAll(endIns);
		allPorts.addAll(userResets);
		allPorts.addAll(endOuts);
		allPorts.addAll(startOuts);
		allPorts.addAll(others);
	}

	/**
	 * Extra "aclr" input that is added to the ports when the user reset option
	 * is enabled.
	 */
	private IPort getDummyUserResetPort() {
		// Each call builds a fresh instance. Because its role is wire, the reset scans treat it as
		// data. Because it has no connection point, it appears only where a caller adds it
		// explicitly.
		return new IPort() {

			@Override
			public IConnectionPoint getConnectionPoint() {
				// Not tied to a CP
				return null;
			}

			@Override
			public Direction getDirection() {
				return IPort.Direction.Input;
			}

			@Override
			public int getLowerBound() {
				return 0;
			}

			@Override
			public String getName() {
				return "aclr";
			}

			@Override
			public String getRole() {
				// No special role such as clk or reset, so treat it like wire.
				return "wire";
			}

			@Override
			public VhdlType getVhdlType() {
				return VhdlType.STD_LOGIC;
			}

			@Override
			public String getVhdlWidthExpression() {
				return null;
			}

			@Override
			public int getWidth() {
				return 1;
			}

			@Override
			public <T> T getExtension(final Class<T> extensionClass) {
				return null;
			}

			@Override
			public boolean hasExtension(@SuppressWarnings("rawtypes") final Class extensionClass) {
				return false;
			}
		};

	}

	/**
	 * A failed lookup prints a message and returns null without caching anything, so each later
	 * call retries the librarian and catalog lookup.
	 */
	private IModule getModule() {
		if (module == null) {
			DSPBuilderLibrarian lib;
			try {
				lib = DSPBuilderLibrarian.getLibrarian();
			} catch (DSPBLocationException e) {
				System.out
						.println("Can't find Packet Format Converter - Librarian not found. Make sure Quartus II is installed.");
				return null;
			}
			// The catalog card is looked up by the name packet_format_converter, with all lookup
			// messages discarded.
			ICatalogCard card = lib.findCatalogCard("packet_format_converter", null, new IMessageLogger() {
				@Override
				public void receiveMessage(final IMessage message) {
				}
			});
			if (card == null) {
				System.out.println("Can't find Packet Format Converter. Make sure SOPC Builder is installed.");
				return null;
			}
			IElementClass elementClass = card.getObject(IElementClass.class);
			if (elementClass == null) {
				System.out
						.println("Cannot load Packet Format Converter Element Class.  Make sure SOPC Builder is installed.");
				return null;
			}
			// Created once and cached; isValid and the generation methods then share this same
			// instance.
			module = (IModule) elementClass.newInstance();
		}
		return module;
	}
}
