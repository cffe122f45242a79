/*
 * Backs a hardware-in-the-loop block. Block parameters store the entity file path, its timestamp,
 * the names and the port lists, and a ModuleStub is built from them and cached.
 * readHilEntityFromModel is the main entry point: it checks the given file against the stored one
 * and clears the cache on change. It then imports and validates the module, stores a HilBuilder
 * and rewrites the port mask fields. getLibraryAndModel uses that stored HilBuilder, so a
 * successful readHilEntityFromModel call must come first.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.hil.HilBuilder;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.dspbuilder.librarian.PointPortPair;
import com.torrazo.dspbuilder.librarian.PortOrderer;
import com.torrazo.dspbuilder.simulation.cache.ModuleStub;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HilIIBlock extends CommonEntityBlock {
    /**
     * Null until readHilEntityFromModel completes its checks; getLibraryAndModel relies on it
     * being set.
     */
    private HilBuilder hilBuilder;
    /**
     * Cached stub, reset to null only when readHilEntityFromModel detects a changed entity file.
     */
    private ModuleStub module;
    /**
     * Captured once during construction; every accessor here goes through this reference except
     * getLastModified.
     */
    private DSPBSymbolTable paramMap = getParamMap();
    /**
     * Holds the result of the most recent change check in readHilEntityFromModel.
     */
    private boolean isEntityChanged;

    public HilIIBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
    }

    public HilIIBlock(AbstractBlockTemplate template, String name, File projectFile) {
        super(template, name);
    }

    public File getEntityFile() {
        String path = paramMap.get("searchPath");
        // A missing or empty path gives null, and hasEntityFileChanged then reports any file as
        // changed.
        if (path != null && path.length() > 0)
            return new File(path);
        else
            return null;
    }

    public void setEntityFile(File entityFile) {
        paramMap.setOnSimulinkBlock("searchPath", entityFile.getPath());
    }


    public void setSearchPath(String searchPath) {
        paramMap.setOnSimulinkBlock("searchPath", searchPath);
    }

    public void setEntityName(String name) {
        paramMap.setOnSimulinkBlock("entityName", name);
    }

    public void setEntityVersion(IVersion version) {
        paramMap.setOnSimulinkBlock("entityVersion", version);
    }

    public void setDisplayName(String displayName) {
        paramMap.setOnSimulinkBlock("entityDisplayName", displayName);
    }

    public void setQProjectName(String path) {
        paramMap.setOnSimulinkBlock("QuartusProjectName", path);
    }

    public Long getLastModified() throws DSPBuilderException {
        // If the stored value is not a decimal number, Long.valueOf throws NumberFormatException.
        return Long.valueOf(getParamMap().get("entityLastModified"));
    }

    public void setLastModified(Long value) {
        // Stored as a decimal string so that getLastModified can parse it back.
        paramMap.setOnSimulinkBlock("entityLastModified", value.toString());
    }

    public String[] getInputPortNames() {
        String input_list = paramMap.get("inNames");
        // The helper writes names with trailing spaces, and String.split drops trailing empty
        // tokens, so "a b " yields {"a", "b"}. An empty list returns null, not an empty array.
        if (input_list != null && input_list.length() > 0)
            return input_list.split(" ");
        else
            return null;
    }

    public String[] getOutputPortNames() {
        String output_list = paramMap.get("outNames");
        if (output_list != null && output_list.length() > 0)
            return output_list.split(" ");
        else
            return null;
    }

    public int getNumberOfInputs() {
        // Parses the count field written by the helper, which holds a single number with no
        // trailing space.
        return Integer.parseInt(paramMap.get("n_input_port"));
    }

    public int getNumberOfOutputs() {
        return Integer.parseInt(paramMap.get("n_output_port"));
    }

    /**
     * The change check runs first and drops the cached stub and names, so a changed file yields a
     * fresh stub. Validation happens before the HilBuilder is stored or the mask is written.
     */
    public void readHilEntityFromModel(File entityToSimulate, String buildPath, IMessageLogger messageLogger) throws DSPBuilderException {
        try {
            isEntityChanged = hasEntityFileChanged(entityToSimulate);
            if (isEntityChanged) {
                module = null;
                // The names follow the new file: emptied here, they fall back to its system name.
                setEntityName("");
                setDisplayName("");
                // Storing the path and timestamp lets the next call with the same, unmodified file
                // be recognised as unchanged.
                setEntityFile(entityToSimulate);
                setLastModified(entityToSimulate.lastModified());
            }
        } catch (DSPBuilderException ex) {
            // Rewrapped with a prefix; the original exception is not attached as the cause.
            throw new DSPBuilderException("Internal Error: " + ex.getMessage() + "\n");
        }

        // Next import data from model
        IModule module = null;
        try {
            // Builds a new stub when the change check cleared the cache, otherwise reuses the
            // cached one.
            module = getModuleStub().getIModule();
        } catch (DSPBuilderException ex) {
            throw new DSPBuilderException("Failed to generate Model Stub: " + ex.getMessage() + "\n");
        }

        // This checks the imported module held in the local variable, which shadows the field.
        if (module == null)
            throw new DSPBuilderException("Failed to import model\n");

        try {
            validatePortParameters(module);
        } catch (DSPBuilderException ex) {
            throw new DSPBuilderException("Internal error: Failed in validate parameters. " + ex.getMessage() + "\n");
        }

        // Also generate interface to simulations
        HilBuilder hilBuilder = new HilBuilder(MdlXml.getSystemName(entityToSimulate),
                entityToSimulate, new File(buildPath), messageLogger);

        hilBuilder.setModule(module);

        // Stored only after import and validation succeed, so a failure leaves the previous
        // builder in place.
        this.hilBuilder = hilBuilder;

        // Configure ports
        configurePortParameters();
    }

    /**
     * Checks if the entity file has changed
     *
     * @param entity the entity file
     * @return true if the entity file has changed
     */
    protected boolean hasEntityFileChanged(File entity) throws DSPBuilderException {
        File persistedEntityFile = getEntityFile();

        // File.equals compares paths, so a different path or a null stored file counts as changed.
        // For the same path, stored 1000 against an on-disk value of 2000 also counts as changed.
        if (!entity.equals(persistedEntityFile)) return true;

        if (!Long.valueOf(persistedEntityFile.lastModified()).equals(getLastModified()))
            return true;

        return false;
    }

    @Override
    protected Pair<String, String> getLibraryAndModel() throws DSPBLocationException {
        // Requires readHilEntityFromModel to have stored a builder.
        HilBuilder hilBuilder = getHilBuilder();
        try {
            hilBuilder.buildHILWrapper();
        } catch (DSPBuilderException e) {
            e.printStackTrace();
            // Rewrapped with message and cause kept, so the exception matches this method's
            // declared type.
            throw new DSPBLocationException(e.getMessage(), e);
        }

        return hilBuilder.getHilSimulatioModel();
    }

    public void applyParameters(Map<String, String> entityParameters)
            throws DSPBuilderException {
        // The stub is updated before configurePortParameters reads its module, so the ports are
        // derived after the new parameters are applied.
        getModuleStub().applyParameters(entityParameters);
        String xml = EntityUtil.paramMapToXML(entityParameters);
        paramMap.setOnSimulinkBlock(getParamMapParam(), xml);
        configurePortParameters();
    }

    /**
     * Sets the port description parameters on the blackbox
     *
     * @throws DSPBuilderException
     */
    public void configurePortParameters() throws DSPBuilderException {
        EntityBlockBlackBoxHelper.parsePortParameters(getModuleStub().getIModule(), getVisiblePorts())
                .setBlackBoxParameters(paramMap);
        markChanged();
    }

    /**
     * Checks whether the port configuration parameters can be derived
     * from the given module
     *
     * @param module Module stub under inspection
     * @throws DSPBuilderException
     */
    public void validatePortParameters(IModule module)
            throws DSPBuilderException {
        EntityBlockBlackBoxHelper.parsePortParameters(module, getVisiblePorts());
    }

    public List<PointPortPair> getVisiblePorts() throws EntityNotFoundException, DSPBLocationException {
        return PortOrderer.getPortsOrderedForDisplay(getModuleStub().getIModule().getConnectionPoints(),
                showClocks(), doesShowResets());
    }

    /**
     * Gets or creates module stub for this entity  
     *
     * @return the module stub
     */
    public ModuleStub getModuleStub() throws DSPBLocationException {
        if (module == null) {
            module = generateModuleStub();
        }
        return module;
    }

    protected ModuleStub generateModuleStub() throws DSPBLocationException {
        DSPBuilderLibrarian librarian = DSPBuilderLibrarian.getLibrarian();
        File entityFile = getEntityFile();

        String entityName = getEntityName();
        // An empty entity name falls back to the entity file's system name and is written back, so
        // later reads see it.
        if (entityName.length() == 0) {
            entityName = MdlXml.getSystemName(entityFile);
            setEntityName(entityName);
        }

        String modelName = new SimulinkPath(getName()).getName();
        if (modelName.equals(entityName))
            modelName = "my_" + modelName;


        String searchPath = getSearchPath();
        // An empty search path defaults to the entity file's path and is saved. After that, the
        // check below passes whenever an entity file is stored.
        if (searchPath == null || searchPath.length() == 0) {
            searchPath = entityFile.getPath();
            setSearchPath(searchPath);
        }

        if (null != searchPath && searchPath.length() > 0)
            librarian.addSearchPath(searchPath);

        IVersion version = getVersion();
        // A non-null version is written back to the block; a null version is passed to the stub
        // unchanged.
        if (version != null) setEntityVersion(version);

        String displayName = getDisplayName();
        // An empty display name also falls back to the file's system name and is persisted.
        if (displayName.length() == 0) {
            displayName = MdlXml.getSystemName(entityFile);
            setDisplayName(displayName);
        }

        IMessageLogger logger = LoggerFactory.createStdOutErrPrettyLogger(EMessageLevel.Warning);
        // Unlike EntityBlock, no generics are passed to the stub.
        Map<String, String> generics = Collections.emptyMap();
        ModuleStub stub = new ModuleStub(librarian, entityName, version, displayName, modelName, generics, logger);
        stub.setEntityFile(entityFile);
        return stub;
    }

    public void compileHilEntity() throws DSPBuilderException {
    }

    public HilBuilder getHilBuilder() {
        return hilBuilder;
    }
}
