/*
 * Turns a black-box subsystem that wraps a user HDL source file into a serialised library block
 * plus generated import files. The parent passes each inner block to addBlock, which records
 * subsystem Inport/Outport numbers, the inferred type and clock of black-box input and output
 * ports, and the HDL file, clock and reset names from the remaining black-box block.
 * addConnections then pairs subsystem ports with black-box ports and registers each resulting port
 * with the parent. serialise must run after both: it validates the HDL file name, writes an entity
 * import file, two Tcl include scripts and a QIP file into the model's import directory, and
 * returns the library block.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.BlackBoxInPort;
import com.torrazo.dspbuilder.simulation.BlackBoxOutPort;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.util.RelativePath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDLSystemSerialiser extends SystemSerialiser
{
    /**
     * Keyed by the path of a black-box input or output port block; each value holds that port's
     * inferred type and clock. addBlock fills these maps and addConnections reads them.
     */
    private Map<SimulinkPath, TypeClock> inputTypes = new HashMap<SimulinkPath, TypeClock>();
    private Map<SimulinkPath, TypeClock> outputTypes = new HashMap<SimulinkPath, TypeClock>();
    /**
     * Keyed by the path of a subsystem Inport or Outport block; each value holds the port number
     * taken from that block.
     */
    private Map<SimulinkPath, Integer> inputIndices = new HashMap<SimulinkPath, Integer>();
    private Map<SimulinkPath, Integer> outputIndices = new HashMap<SimulinkPath, Integer>();

    /**
     * These are filled from the HDLFile, clockname and resetname parameters of the black-box
     * entity block in addBlock, or through the protected setters. hdlFile stays null until then,
     * which serialise reports as a missing HDL Entity block.
     */
    private String hdlFile;
    private String resetName;
    private String clockName;
    /**
     * Starts as true and changes only through setResetHigh; the value goes to the clock entry of
     * the entity import file.
     */
    private boolean resetHigh = true;

    /**
     * When true, a port created in addPort takes the name of the subsystem port block; when false,
     * it takes the name of the black-box port block.
     */
    private boolean useSubsystemPortNames;

    public HDLSystemSerialiser(String name, SimulinkPath path, boolean useSubsystemPortNames)
    {
        super(name, path);
        this.useSubsystemPortNames = useSubsystemPortNames;
    }

    @Override
    public Block serialise() throws DSPBuilderException
    {
        // Both checks run before anything is written, so a subsystem without a usable HDL file
        // name leaves no import files behind.
        if (hdlFile == null) {
            throw new DSPBuilderException("No HDL Entity block in Black box subsystem '" + getSimulinkPath() + "'");
        }
        if (hdlFile.length() == 0) {
            throw new DSPBuilderException("The HDL Entity specifies an empty file name in Black box subsystem '" + getSimulinkPath() + "'");
        }

        // Relative HDL file names resolve against the folder that holds the parent model.
        File parentModel = getParentSerialiser().getModel().getModelLocation();

        File hdlSourceFile = getRelativeHDLFile(parentModel, hdlFile);
        String hdlSourceName = hdlSourceFile.getName();
        
        
        // The first dot is used, not the last. For example, "fir.core.vhd" gives the type name
        // "fir" and the entity name "fir_import", and a name with no dot, such as "fir", is used
        // whole.
        int dot = hdlSourceName.indexOf('.');
        if (dot == -1) {
            dot = hdlSourceName.length();
        }
        
        String entityImportTypeName = hdlSourceName.substring(0, dot);
        String subsystemEntityImportEntityName = entityImportTypeName + "_import";

        // The library block is built before the files are written; if writing fails, the exception
        // propagates and no block is returned.
        LibraryBlock libraryBlock = createLibraryBlock(subsystemEntityImportEntityName);
        createImportFiles(parentModel, entityImportTypeName, subsystemEntityImportEntityName);
        
        return libraryBlock.serialise();
    }

    /**
     * An absolute name is returned unchanged. A relative one is resolved against the model's
     * folder, so "rtl/a.vhd" with the model "/p/m.mdl" becomes "/p/rtl/a.vhd".
     */
    protected File getRelativeHDLFile(File model, String hdlFile)
    {
        File old = new File(hdlFile);
        if (!old.isAbsolute()) {
            old = new File(model.getParentFile(), hdlFile);
        }
        return old;
    }

    /**
     * Copies the ports that addConnections collected onto a new block of sub-type HDLSubsystem, so
     * it yields the full port list only after connections have been added.
     */
    protected LibraryBlock createLibraryBlock(String subsystemEntityImportEntityName)
    {
        LibraryBlock libraryBlock = new LibraryBlock(getSimulinkPath());
        libraryBlock.setBlockSubType("HDLSubsystem");
        libraryBlock.setEntityName(subsystemEntityImportEntityName);
        libraryBlock.setName(getName());
        libraryBlock.setParent(getParentSerialiser());
        for (SimulinkPort port : getSimulinkPorts()) {
            libraryBlock.addPort(port);
        }
        return libraryBlock;
    }

    protected void createImportFiles(File parentModel, String entityImportTypeName, String subsystemEntityImportEntityName) throws DSPBuilderException
    {
        // The result of mkdir is not checked, so an existing directory is fine. If the directory
        // cannot be created, the FileWriter in writeIncludeFile fails and its IOException is
        // rethrown as a DSPBuilderException.
        File importDir = MdlXml.getImportDirectory(parentModel);
        importDir.mkdir();
        
        File entityImportFileName = new File(importDir, subsystemEntityImportEntityName + ".entityimport");

        // The entity import file is written first. An unknown HDL extension therefore throws
        // before any Tcl or QIP file is created.
        writeEntityImportFile(subsystemEntityImportEntityName, entityImportFileName, entityImportTypeName);

        writeTclIncludeFiles(parentModel, subsystemEntityImportEntityName, importDir);
        writeQIPFile(parentModel, subsystemEntityImportEntityName, importDir);
    }

    protected void writeTclIncludeFiles(File parentModel, String subsystemEntityImportEntityName, File importDir) throws DSPBuilderException
    {
        // Both scripts list the same single HDL file with $mdldir-prefixed relative paths; they
        // differ only in the extension-to-command map.
        List<File> files = Collections.singletonList(getRelativeHDLFile(parentModel, hdlFile));

        writeIncludeFile(parentModel, files, new File(importDir, subsystemEntityImportEntityName + "_add.tcl"), QUARTUS_EXTENSION_MAP, false, null);
        writeIncludeFile(parentModel, files, new File(importDir, subsystemEntityImportEntityName + "_add_msim.tcl"), MSIM_EXTENSION_MAP, false, null);
    }

    protected void writeQIPFile(File parentModel, String subsystemEntityImportEntityName, File importDir) throws DSPBuilderException
    {
        // The file resolves against the model as in the add scripts. With the flag set to true, a
        // relative path is prefixed with ../ instead of $mdldir.
        writeIncludeFile(parentModel, Collections.singletonList(getRelativeHDLFile(parentModel, hdlFile)), new File(importDir, subsystemEntityImportEntityName + ".qip"), QUARTUS_EXTENSION_MAP, true, null);
    }

    /**
     * Writes one line per file: the command, a space, and the quoted path. The command is chosen
     * by the text after the last dot, and unknown extensions fall back to the "*" entry. For
     * example, "a.vhd" with the first map gives set_global_assignment -name "SOURCE_FILE"
     * "$mdldir/a.vhd" when the relative path is a.vhd.
     */
    protected void writeIncludeFile(File parentModel, List<File> files, File tclName, Map<String, String> extensionMap, boolean outputUsesFullPaths, String extraText) throws DSPBuilderException
    {
        try {
            // Closing in finally releases the file handle even when a write fails. Any IOException
            // from opening or writing becomes a DSPBuilderException.
            Writer qip = new BufferedWriter(new FileWriter(tclName));
            try {
                // Optional leading text goes before the file lines; the callers in this class all
                // pass null.
                if (extraText != null && !extraText.isEmpty()) {
                    qip.write(extraText);
                    qip.write("\n");
                }

                for (File f : files) {
                    String path = getTclRelativeToMdlDir(parentModel, f, outputUsesFullPaths);
                    String ext = f.getName();
                    int dot = ext.lastIndexOf('.');
                    // With no dot, lastIndexOf returns -1 and the whole name becomes the
                    // extension. So "top.tcl" maps to "source", while "top" maps to the "*"
                    // command.
                    ext = ext.substring(dot + 1);
                    String command = extensionMap.containsKey(ext) ? extensionMap.get(ext) : extensionMap.get("*");
                    qip.write(command);
                    qip.write(" \"");
                    qip.write(path);
                    qip.write("\"\n");
                }
            }
            finally {
                qip.close();
            }
        }
        catch (IOException e) {
            throw new DSPBuilderException(e);
        }
    }

    protected String getTclRelativeToMdlDir(File parentModel, File f, boolean alwaysRelativeToModel)
    {
        // The path is made relative to the model's folder and its backslashes become forward
        // slashes. A result that is still absolute is returned unchanged; a relative one such as
        // "rtl/a.vhd" becomes "$mdldir/rtl/a.vhd", or "../rtl/a.vhd" when the flag is set.
        String path = RelativePath.generate(parentModel.getParentFile(), f).replace('\\', '/');
        if (!new File(path).isAbsolute()) {
            if (!alwaysRelativeToModel) {
                path = "$mdldir/" + path;
            }
            else {
                String mdlPath = parentModel.getParent().replace('\\', '/');
                path = "../" + path;
            }
        }
        return path;
    }

    protected void writeEntityImportFile(String subsystemEntityImportEntityName, File entityImportFileName, String entityImportTypeName) throws DSPBuilderException
    {
        // Takes the text after the last dot of hdlFile and lower-cases it. "VHD" and "vhdl" select
        // VHDL, "v" selects Verilog, and anything else throws before the writer is created.
        String extension = hdlFile.substring(hdlFile.lastIndexOf('.') + 1).toLowerCase();
        IModuleGenerateHDL.HDLLanguage hdlLanguage;
        if (extension.equals("vhdl") || extension.equals("vhd")) {
            hdlLanguage = IModuleGenerateHDL.HDLLanguage.VHDL;
        }
        else if (extension.equals("v")) {
            hdlLanguage = IModuleGenerateHDL.HDLLanguage.VERILOG;
        }
        else {
            throw new DSPBuilderException("Unknown extension '" + extension + "' for HDL file");
        }

        EntityImportFileWriter writer = new EntityImportFileWriter(entityImportFileName, entityImportTypeName, subsystemEntityImportEntityName, hdlLanguage);

        EntityImportFileWriter.Clock clock = null;
        // An empty clock name means no clock entry, and every port is then added with a null
        // clock.
        if (!clockName.isEmpty()) {
            clock = writer.addClock("clock", clockName, resetName, resetHigh);
        }
        // Each collected port becomes an entity port with its name, role, direction, VHDL type and
        // width, and all of them share the single clock.
        for (SimulinkPort simulinkPort : getSimulinkPorts()) {
            DSPBuilderType type = simulinkPort.getSimulinkType();
            writer.addPort(simulinkPort.getName(), simulinkPort.getRole(), simulinkPort.getDirection(), type.getVHDLType(), type.getWidth(), clock);
        }

        try {
            writer.writeFile();
        }
        catch (IOException e) {
            throw new DSPBuilderException(e); 
        }
    }

    /**
     * Both methods return null; serialise produces its output through a LibraryBlock that carries
     * its own sub-type instead.
     */
    @Override
    public String getBlockSubType()
    {
        return null;
    }

    @Override
    public SimulinkBlockType getBlockType()
    {
        return null;
    }

    @Override
    public boolean isSynthesizable()
    {
        return true;
    }

    @Override
    public void addBlock(String simulinkPath, String blockType, String[] keys, Object[] values, int inputPorts, int outputPorts, boolean topLevel, String annote) throws MiniEvalException, DSPBuilderException
    {
        com.torrazo.dspbuilder.simulation.Block blackBoxBlock = Cache.getBlock(simulinkPath);
        SimulinkPath path = new SimulinkPath(simulinkPath);
        if (blackBoxBlock == null) {
            IPort.Direction direction;
            if (blockType.equals("Inport")) {
                direction = IPort.Direction.Input;
            }
            else if (blockType.equals("Outport")) {
                direction = IPort.Direction.Output;
            }
            else {
                return;
            }

            // A SimulinkBlock is built only so that the port number can be read from its
            // parameters.
            SimulinkBlock block = createSimulinkBlock(path, keys, values, inputPorts, outputPorts);
            int portNumber = getPortNumberFromSystemPort(path.getPath(), block);
            createSubsystemPort(path, portNumber, direction);
        }
        else {
            if (!blackBoxBlock.getTemplate().isBlockForBlackBoxSimulation()) {
                // blocks not used for black box simulation are ignored
                return;
            }

            if (blackBoxBlock.hasExtension(BlackBoxInPort.class)) {
                AbstractPortDescription portDescription = blackBoxBlock.getExtension(BlackBoxInPort.class).getPort();
                createBlackboxPort(path, portDescription.getInferredType(), portDescription.getInferredClock(), IPort.Direction.Input);
            }
            else if (blackBoxBlock.hasExtension(BlackBoxOutPort.class))  {
                AbstractPortDescription portDescription = blackBoxBlock.getExtension(BlackBoxOutPort.class).getPort();
                createBlackboxPort(path, portDescription.getInferredType(), portDescription.getInferredClock(), IPort.Direction.Output);
            }
            else {
                // Any other cached block that takes part in black-box simulation is treated as the
                // HDL entity block. If several appear, the last one processed wins.
                hdlFile = blackBoxBlock.getParamMap().get("HDLFile").trim();
                clockName = blackBoxBlock.getParamMap().get("clockname").trim();
                resetName = blackBoxBlock.getParamMap().get("resetname").trim();
            }
        }
    }

    /**
     * The direction selects the map, and a repeated path overwrites the earlier port number.
     */
    private void createSubsystemPort(SimulinkPath path, int portNumber, IPort.Direction direction)
    {
        ((direction == IPort.Direction.Input) ? inputIndices : outputIndices).put(path, portNumber);
    }

    private void createBlackboxPort(SimulinkPath path, DSPBuilderType type, String clock, IPort.Direction direction)
    {
        ((direction == IPort.Direction.Input) ? inputTypes : outputTypes).put(path, new TypeClock(type, clock));
    }

    @Override
    public void addConnections(String blockPath, List<String> targetPorts, List<Integer> targetPortIndices, List<List<String>> sourcePorts, List<List<Integer>> sourcePortIndices) throws DSPBuilderException
    {
        SimulinkPath path = new SimulinkPath(blockPath);
        int value = 0;
        if (inputIndices.containsKey(path)) {
            int subsystemValue = inputIndices.get(path);
            // Only the first list in sourcePorts is scanned.
            List<String> sources = sourcePorts.get(0);
            for (String string : sources) {
                SimulinkPath parentPath = new SimulinkPath(string);
                if (inputTypes.containsKey(parentPath)) {
                    TypeClock typeClock = inputTypes.get(parentPath);
                    if (value != 0) {
                        throw new DSPBuilderException("Subsystem input port is connected to more than one HDL Input block");
                    }
                    addPort(path, parentPath, IPort.Direction.Input, subsystemValue, typeClock.getClock(), typeClock.getType());
                    value++;
                }
            }
        }
        else if (inputTypes.containsKey(path)) {
            TypeClock typeClock = inputTypes.get(path);
            // Only the first target port is checked, and a target that is not a subsystem Inport
            // is silently skipped.
            SimulinkPath parentPath = new SimulinkPath(targetPorts.get(0));
            if (inputIndices.containsKey(parentPath)) {
                int subsystemValue = inputIndices.get(parentPath);
                addPort(parentPath, path, IPort.Direction.Input, subsystemValue, typeClock.getClock(), typeClock.getType());
            }
        }
        else if (outputIndices.containsKey(path)) {
            int subsystemValue = outputIndices.get(path);
            SimulinkPath parentPath = new SimulinkPath(targetPorts.get(0));
            if (outputTypes.containsKey(parentPath)) {
                TypeClock typeClock = outputTypes.get(parentPath);
                addPort(path, parentPath, IPort.Direction.Output, subsystemValue, typeClock.getClock(), typeClock.getType());
            }
        }
        else if (outputTypes.containsKey(path)) {
            TypeClock typeClock = outputTypes.get(path);
            List<String> sources = sourcePorts.get(0);
            for (String string : sources) {
                SimulinkPath parentPath = new SimulinkPath(string);
                if (outputIndices.containsKey(parentPath)) {
                    if (value != 0) {
                        throw new DSPBuilderException("HDL Output block is connected to more than one subsystem output");
                    }
                    addPort(parentPath, path, IPort.Direction.Output, outputIndices.get(parentPath), typeClock.getClock(), typeClock.getType());
                    value++;
                }
            }
        }
    }

    private void addPort(SimulinkPath path, SimulinkPath parentPath, IPort.Direction direction, int subsystemValue, String clock, DSPBuilderType type)
    {
        // The port is numbered by the subsystem port number, added to this serialiser, and also
        // registered in the parent's port map under this subsystem's path at that number.
        String name = (useSubsystemPortNames ? path : parentPath).getName();
        ConcreteSimulinkPort port = new ConcreteSimulinkPort(this, name, subsystemValue, clock, direction, type, "wire");
        addPort(port);
        getParentSerialiser().addPortMapForBlock(this.getSimulinkPath().getPath(), direction, subsystemValue, port);
    }

    /**
     * These accessors let subclasses supply or read the HDL file, clock and reset settings without
     * going through addBlock.
     */
    protected void setClockName(String clockName)
    {
        this.clockName = clockName;
    }

    protected void setHdlFile(String hdlFile)
    {
        this.hdlFile = hdlFile;
    }

    protected void setResetName(String resetName)
    {
        this.resetName = resetName;
    }

    protected void setResetHigh(boolean resetHigh)
    {
        this.resetHigh = resetHigh;
    }

    protected String getResetName()
    {
        return resetName;
    }

    protected boolean isResetHigh()
    {
        return resetHigh;
    }

    protected String getClockName()
    {
        return clockName;
    }

    protected String getHdlFile()
    {
        return hdlFile;
    }

    /**
     * Holds the inferred type and clock of one black-box port; both are set once in the
     * constructor.
     */
    static class TypeClock
    {
        private String clock;
        private DSPBuilderType type;

        TypeClock(DSPBuilderType type, String clock) {
            this.clock = clock;
            this.type = type;
        }

        public String getClock()
        {
            return clock;
        }

        public DSPBuilderType getType()
        {
            return type;
        }
    }

    /**
     * Each map takes a file extension to the command written before the path, and "*" is the
     * fallback that writeIncludeFile uses for any other extension.
     */
    public final static Map<String, String> QUARTUS_EXTENSION_MAP = new HashMap<String, String>();
    public final static Map<String, String> MSIM_EXTENSION_MAP;
    static {
        QUARTUS_EXTENSION_MAP.put("tcl", "source");
        QUARTUS_EXTENSION_MAP.put("*", "set_global_assignment -name \"SOURCE_FILE\"");
        MSIM_EXTENSION_MAP = new HashMap<String, String>();
        MSIM_EXTENSION_MAP.put("do", "do");
        MSIM_EXTENSION_MAP.put("*", "compile_file work");
    }
}
