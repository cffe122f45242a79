/*
 * Backs an entity block. It builds a ModuleStub on first use and keeps it, taking the block's
 * entity name, search path, version, display name and generics. From that stub it derives the
 * ordered visible ports and writes the port mask fields through EntityBlockBlackBoxHelper.
 * applyParameters pushes new values into the stub, saves them on the block as XML and then
 * rewrites the port fields. Several actions run named M-scripts on the block, and a flag pairs the
 * busy-dialog show and hide calls so that hiding runs only after showing.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.dspbuilder.librarian.PointPortPair;
import com.torrazo.dspbuilder.librarian.PortOrderer;
import com.torrazo.dspbuilder.simulation.cache.ModuleStub;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.utility.EntitySimulationBuilder;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.List;
import java.util.Map;

public class EntityBlock extends CommonEntityBlock {
    /**
     * Replaced on every getLibraryAndModel call; that method is the only place this class assigns
     * it.
     */
    private EntitySimulationBuilder simBuilder;
    /**
     * Used to keep track of whether the MegaCore Busy dialog is shown
     */
    private boolean busyDialogVisible = false;
    /**
     * Null until the first getModuleStub call, and nothing in this class clears it, so later edits
     * to the entity name or search path do not rebuild it.
     */
    private ModuleStub module;

    public EntityBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
    }

    public void compileSimulationModel() {
        executeMScriptForBlock("alt_dspbuilder_internal_compileEntitySimulationModel");
    }

    public void showMegaCoreBusy() {
        executeMScriptForBlock("alt_dspbuilder_internal_showbusy");
        // Set after the script runs, so hideMegaCoreBusy knows there is a dialog to close.
        busyDialogVisible = true;
    }

    public void hideMegaCoreBusy() {
        // Makes hiding idempotent: a second call, or a call with no earlier show, runs no script.
        if (busyDialogVisible) {
            executeMScriptForBlock("alt_dspbuilder_internal_hidebusy");
            busyDialogVisible = false;
        }
    }

    public void parseSimgenVO() {
        executeMScriptForBlock("alt_dspbuilder_internal_parseEntityVO");
    }

    public void configurePortParameters() throws DSPBuilderException {
        // Port parsing finishes before anything is written, so an unrecognised port direction
        // throws and leaves the block's mask fields untouched.
        EntityBlockBlackBoxHelper.parsePortParameters(getModuleStub().getIModule(), getVisiblePorts())
                .setBlackBoxParameters(getParamMap());
        markChanged();
    }

    public void validatePortParameters(IModule module) throws DSPBuilderException {
        // The parsed result is discarded; the call only lets parse errors surface as exceptions
        // without changing the block.
        EntityBlockBlackBoxHelper.parsePortParameters(module, getVisiblePorts());
    }

    @Override
    protected Pair<String, String> getLibraryAndModel() throws DSPBLocationException {
        try {
            File simulationBuildDirectory = MdlXml.getSimulationBuildDirectory(new File(getModel().getFilename()));
            simBuilder = new EntitySimulationBuilder(this, simulationBuildDirectory, getModel()
                    .isCycleAccuracyRequired());
            // The builder's (library, model) pair is returned unchanged as this block's result.
            return simBuilder.buildSimulationModel(LoggerFactory.createStdOutErrPrettyLogger(), getModel().getParameter(
                    "DeviceFamily"));
        } finally {
            // Runs whether the build succeeds or throws, so a failed build does not leave the busy
            // dialog open.
            hideMegaCoreBusy();
        }
    }

    public List<PointPortPair> getVisiblePorts() throws EntityNotFoundException, DSPBLocationException {
        // The block's clock and reset display flags go to PortOrderer, which picks the ports and
        // their order; the helper's per-port fields follow this order.
        return PortOrderer.getPortsOrderedForDisplay(getModuleStub().getIModule().getConnectionPoints(),
                showClocks(), doesShowResets());
    }

    public void applyParameters(Map<String, String> parameters) throws DSPBuilderException {
        // The stub is updated before configurePortParameters reads its module, so the ports are
        // derived after the new parameters are applied.
        getModuleStub().applyParameters(parameters);
        String xml = EntityUtil.paramMapToXML(parameters);
        getParamMap().setOnSimulinkBlock(getParamMapParam(), xml);
        configurePortParameters();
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
        String entityName = getEntityName();
        String searchPath = getSearchPath();

        // A null or empty search path adds nothing and leaves the librarian's search paths as they
        // were.
        if (null != searchPath && searchPath.length() > 0)
            librarian.addSearchPath(searchPath);

        IVersion version = getVersion();
        String displayName = getDisplayName();
        Map<String, String> generics = getGenerics();

        String modelName = new SimulinkPath(getName()).getName();
        // Keeps the model name distinct from the entity name: if both are "fir" the model becomes
        // "my_fir", while "fir2" stays as it is.
        if (modelName.equals(entityName))
            modelName = "my_" + modelName;

        // Only messages at Warning level are passed to this logger.
        IMessageLogger logger = LoggerFactory.createStdOutErrPrettyLogger(EMessageLevel.Warning);
        return new ModuleStub(librarian, entityName, version, displayName, modelName, generics, logger);
    }
}
