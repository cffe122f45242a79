/*
 * Builds the name/value arrays that the host block-diagram environment applies to a block mask.
 * createMask lays out prompts, callbacks and initialisation code from a block template alone. init
 * re-runs a cached block's parameter setup and returns display, visibility and enable data, while
 * updateGUI recomputes only visibilities and enables after one parameter changes. Models and
 * blocks are fetched or created through Cache by name, so init and updateGUI act on whatever state
 * earlier calls left there. Static helpers also delete, rename, evaluate and mark blocks in that
 * cache, and the DeleteFcn callback written by createMask calls back into delete.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBLibrary;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval.MiniEvalImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class performs the initialisation of the blocks. It also has methods
 * delete and rename which remove and rename blocks in the cache.
 */
public final class Mask {

    /**
     * Parallel arrays with one slot per template parameter, in template order; createMask fills
     * every one, while init and updateGUI fill only enables and visibilities, through the block.
     */
    private Object[] enables;
    private Object[] visibilities;
    private Object[] prompts;
    private Object[] styles;
    private Object[] values;
    private Object[] callbacks;
    private Object[] tabs;
    /**
     * Space-separated names of pass-through parameters with a trailing space, e.g. "a b ".
     */
    private String parameters; // Mask Pass through
    private String variables; // Mask Variable
    private String initialisation; // Initialisation Command
    private String frame; // Frame visibility
    private String sfunction;
    private String display;
    private String description;
    /**
     * Block-level callbacks keyed by callback name; createMask adds its own commands here and
     * getCreationParams emits every entry as a name/value pair.
     */
    private Map<String, String> blockCallbacks;
    private String units;
    private String orientation;
    private String opaque;
    private String rotation;
    /**
     * Name/value pairs from block.getCalculatedParameters that getInitParams puts ahead of the
     * display entries; null means only display data is returned.
     */
    private List<Object> extraParams;
    private Object help;
    private String fullName;
    private String fgcolor;
    /**
     * Shared by every call to evaluate(String), created once with the DSPBLibrary functions added;
     * evaluate with a block name uses the block's own evaluation instead.
     */
    private static IMiniEval evaluator;

    static {
        evaluator = new MiniEvalImpl();
        evaluator.addLibrary(new DSPBLibrary(null));
    }

    /**
     * Sizes each per-parameter array to the template's parameter count so index i lines up with
     * the i-th ParameterDescription; slots stay null until filled.
     */
    private Mask(int size) {
        enables = new Object[size];
        visibilities = new Object[size];
        prompts = new Object[size];
        styles = new Object[size];
        values = new Object[size];
        callbacks = new Object[size];
        tabs = new Object[size];
    }

    /**
     * Only makes sure the model and block exist in the cache and returns the block, without
     * reading parameters or building any mask data.
     */
    public static Block simpleInit(String libraryName, String blockName, String simulinkModelName, String simulinkBlockName) throws DSPBuilderException {
        Model model = Cache.createModel(simulinkModelName);
        return Cache.createBlock(libraryName, blockName, simulinkBlockName, model);
    }

    /**
     * Returns name/value pairs to apply, an empty array when nothing needs changing, or null when
     * the block rejects its parameters; any other exception is stored on the block and rethrown as
     * MaskInitialisationException.
     */
    public static Object[] init(String libraryName,
            String blockName,
            String simulinkModelName,
            String simulinkBlockName,
            Object params) throws DSPBuilderException {

        Model model = Cache.createModel(simulinkModelName);
        model.setSaltFilesCleared(false);
        model.resetBaseSampleTime();
        Block block = Cache.createBlock(libraryName, blockName, simulinkBlockName, model);
        block.setName(simulinkBlockName);
        try {
            boolean latencyChanged = block.initParamsFromMatlab(params);
            boolean displayUpdated = model.isLatencyDisplayUpdated();

            AbstractBlockTemplate template = block.getTemplate();

            // A full rebuild happens only when the block reports a latency change or the model's
            // latency display was updated; otherwise at most the display is returned.
            if (latencyChanged || displayUpdated) {
                block.getParamMap().clearChanges();	// Clear any changed parameters.
                // Expression parameters are calculated with true, the block is reset, the masks
                // are updated, then they are calculated again with false; extraParams is read only
                // after that second pass.
                block.calculateExpressionParameters(true);
                block.reset();
                int size = template.getParams().size();
                Mask mask = new Mask(size);
                mask.display = createMaskDisplay(block);
                block.updateParameterMasks(mask.enables, mask.visibilities);
                block.calculateExpressionParameters(false);
                mask.extraParams = block.getCalculatedParameters();
                return mask.getInitParams();
            }
            // The stored error is cleared only on these paths; the full-rebuild branch returns
            // without calling resetError.
            block.resetError();
            if (template.getUpdateDisplayAlways()) {
                String display = createMaskDisplay(block);
                return new Object[]{"MaskDisplay", display};
            } else {
                return new Object[0];
            }
        } catch (MaskInitialisationException e) {
            // Parameter and constraint errors leave their message on the block and return null
            // instead of propagating.
            block.setError(e.getMessage(), false);
            return null;
        } catch (ConstraintViolationException e) {
            block.setError(e.getMessage(), false);
            return null;
        } catch (Exception e) {
            // The whole stack trace, not just the message, becomes the block error before the
            // exception is rethrown with the block name.
            StringWriter s = new StringWriter();
            PrintWriter p = new PrintWriter(s);
            e.printStackTrace(p);
            block.setError(s.toString(), false);
            throw new MaskInitialisationException("Exception in block '"+simulinkBlockName+"'",e);
        }
    }

    /**
     * mask_index is the zero-based parameter position that createMask embeds in each redraw
     * callback; the new value is stored and only visibilities and enables come back.
     */
    public static Object[] updateGUI(String libraryName,
            String blockName,
            String simulinkModelName,
            String simulinkBlockName,
            int mask_index,
            Object value) throws DSPBuilderException {

        Model model = Cache.createModel(simulinkModelName);
        Block block = Cache.createBlock(libraryName, blockName, simulinkBlockName, model);
        block.initSingleParam(mask_index, value);
        Mask mask = new Mask(block.getTemplate().getParams().size());
        try {
            block.updateParameterMasks(mask.enables, mask.visibilities);
        } catch (MiniEvalException e) {
            // An evaluation error is rethrown only for a block that has been initialised before; a
            // block never initialised gets an empty array.
            if (block.hasEverBeenInitialised()) {
                throw new MaskInitialisationException("MiniEval Error", e);
            } else {
                return new Object[0];
            }
        }

        return mask.getUpdateGUIParams();
    }

    /**
     * Builds the full creation list from the template alone, without touching any cached model or
     * block.
     */
    public static Object[] createMask(String libraryName, String blockName) throws Exception {

        AbstractBlockTemplate template = Cache.getBlockTemplate(libraryName, blockName);
        int size = template.getParams().size();
        Mask mask = new Mask(size);
        mask.sfunction = template.getSFunction();

        StringBuilder passThrough = new StringBuilder();
        StringBuilder variables = new StringBuilder();
        StringBuilder initialisation = new StringBuilder();

        // For variables a (no redraw) and b (redraw) this produces fn('lib', 'blk', { a
        // get_param(gcb, 'b') }); where fn is the template's init function.
        initialisation.append(template.getInitFunction());
        initialisation.append("('");
        initialisation.append(libraryName);
        initialisation.append("', '");
        initialisation.append(blockName);
        initialisation.append("', { ");
        // Each redraw callback gets the variable name and zero-based index i, e.g. prefix +
        // "gain', 0);" for the first parameter.
        String prefix = "alt_dspbuilder_update_gui('" + libraryName + "', '" + blockName + "', '";
        int i = 0;
        for (ParameterDescription description : template.getParams()) {
            mask.prompts[i] = description.getPrompt();
            mask.enables[i] = "on";
            mask.styles[i] = description.getMaskStyle();
            mask.values[i] = description.getDefaultValue();
            mask.visibilities[i] = "on";
            // A null group becomes an empty tab name so the tabs array holds no nulls.
            mask.tabs[i] = description.getGroup() == null ? "" : description.getGroup();
            if (description.getCausesRedraw() == true) {
                mask.callbacks[i] = prefix + description.getVariableName() + "', " + i + ");";
                initialisation.append("get_param(gcb, '");
                initialisation.append(description.getVariableName());
                initialisation.append("') ");
            } else {
                mask.callbacks[i] = "";
                initialisation.append(description.getVariableName());
                initialisation.append(" ");
            }
            variables.append(description.getVariableName());
            if (description.isEvaluable()) {
                variables.append("=@");
            } else {
                variables.append("=&");
            }
            // Positions here are one-based, so the first parameter is written as name=@1 or
            // name=&1, unlike the zero-based callback index.
            variables.append(i + 1);
            variables.append(';');
            if (description.isPassThrough()) {
                passThrough.append(description.getVariableName());
                passThrough.append(' ');
            }
            i++;
        }
        initialisation.append("});");
        mask.initialisation = initialisation.toString();
        mask.fullName = template.getFullName();

        mask.parameters = passThrough.toString();
        mask.variables = variables.toString();

        mask.frame = template.isFrameVisible() ? "on" : "off";
        mask.description = template.getDescription();

        // Copied so the commands added below leave the template's own map unchanged.
        mask.blockCallbacks = new HashMap<String, String>(template.getCallbacks()); // Copy the map

        String copyFcn = mask.blockCallbacks.get("CopyFcn");
        if (copyFcn == null) {
            copyFcn = "";
        }

        String loadFcn = mask.blockCallbacks.get("LoadFcn");
        if (loadFcn == null) {
            loadFcn = "";
        }

        // Subsystem templates keep only their own callbacks; other blocks get the
        // cache-maintenance hooks below.
        if (!template.isSubsystem()) {
            // addToCallback puts the new command ahead of any template-supplied CopyFcn text.
            mask.addToCallback("CopyFcn", "alt_dspbuilder_add_block(gcb, '" + libraryName + "', '" + blockName + "');");

            mask.addToCallback("UndoDeleteFcn", "alt_dspbuilder_add_block(gcb, '" + libraryName + "', '" + blockName + "');");

            // Always reload the block when the model is loaded.
            mask.addToCallback("LoadFcn", "alt_dspbuilder_load_block(gcb, '" + libraryName + "', '" + blockName + "');");
            
            // Remove the block from the cache when it is deleted.
            mask.addToEndOfCallback("DeleteFcn", "com.torrazo.dspbuilder.simulation.Mask.delete(gcb);");
            
            // Add renaming support so that we can identify blocks when they've been renamed by the user.
            mask.addToCallback("NameChangeFcn", "alt_dspbuilder_block_renamed(gcb);");
            
            // add a post save callback so that we can recognise when the block has been resaved.
            mask.addToCallback("PostSaveFcn", "alt_dspbuilder_block_saved(gcb);");
        }


        // Orientation and units are written as their toString value in lower case.
        mask.rotation = template.isRotatable() ? "port" : "none";
        mask.orientation = template.getOrientation().toString().toLowerCase();
        mask.opaque = template.isOpaque() ? "on" : "off";
        mask.units = template.getUnits().toString().toLowerCase();
        mask.help = template.getHelpCommand(libraryName, blockName);
        // Deprecated blocks are drawn in gray, all others in blue.
        mask.fgcolor = template.isDeprecated()?"gray":"blue";

        return mask.getCreationParams(template.isSubsystem());
    }

    /**
     * Prepends: with an existing entry X the stored value becomes the command, a newline, then X.
     */
    private void addToCallback(String callback, String command) {
        if (blockCallbacks.get(callback) != null) {
            command += '\n' + blockCallbacks.get(callback);
        }
        blockCallbacks.put(callback, command);
    }

    /**
     * Appends: with an existing entry X the stored value becomes X, a newline, then the command,
     * so the cache removal runs after the template's own DeleteFcn code.
     */
    private void addToEndOfCallback(String callback, String command) {
        if (blockCallbacks.get(callback) != null) {
            command = blockCallbacks.get(callback) + '\n' + command;
        }
        blockCallbacks.put(callback, command);
    }

    /**
     * Result is a flat array of alternating names and values; Parameters and FunctionName are left
     * out for subsystems.
     */
    private Object[] getCreationParams(boolean subsystem) {
        Object[] params = new Object[]{
                    "Parameters",
                    parameters,
                    "FunctionName",
                    sfunction};

        Object[] other = new Object[]{
                    "MaskVariables",
                    variables,
                    "MaskCallbacks",
                    callbacks,
                    "MaskEnables",
                    enables,
                    "MaskPrompts",
                    prompts,
                    "MaskStyles",
                    styles,
                    "MaskValues",
                    values,
                    "MaskVisibilities",
                    visibilities,
                    "ForegroundColor",
                    fgcolor,
                    "MaskInitialization",
                    initialisation,
                    "MaskIconFrame",
                    frame,
                    "MaskIconOpaque",
                    opaque,
                    "MaskIconRotate",
                    rotation,
                    "MaskIconUnits",
                    units,
                    "Orientation",
                    orientation,
                    "MaskDescription",
                    description,
                    "MaskTabNames",
                    tabs,
                    "MaskSelfModifiable",
                    "on",
                    "MaskHelp",
                    help,
                    "MaskType",
                    fullName
                };

        if (blockCallbacks == null) {
            return other;
        }

        // Append the other params and the callbacks
        List<Object> list = new ArrayList<Object>(other.length + blockCallbacks.size() * 2);
        if (!subsystem) {
            list.addAll(Arrays.asList(params));
        }

        list.addAll(Arrays.asList(other));
        // Callback pairs follow the mask entries in HashMap iteration order, which is unspecified.
        for (String key : blockCallbacks.keySet()) {
            list.add(key);
            list.add(blockCallbacks.get(key));
        }
        return list.toArray();
    }

    /**
     * Invoked by the DeleteFcn callback that createMask installs; a block name not in the cache is
     * ignored.
     */
    public static void delete(String block) {
        Block b = Cache.getBlock(block);
        if (b != null) {
            b.getModel().removeBlock(block);
        }
    }

    /**
     * A null old name or a block missing from the cache makes this a no-op; the model itself
     * performs the rename.
     */
    public static void rename(String oldname, String newname) {
        if (oldname != null) {
            Block b = Cache.getBlock(oldname);
            if (b != null) {
                b.getModel().renameBlock(oldname, newname);
            }
        }
    }

    /**
     * extraParams go first and the display, visibility and enable pairs last, so two extra pairs
     * give a ten-element array.
     */
    private Object[] getInitParams() {
        Object[] params = new Object[]{
                    "MaskDisplay",
                    display,
                    "MaskVisibilities",
                    visibilities,
                    "MaskEnables",
                    enables
                };
        if (extraParams == null) {
            return params;
        } else {
            List<Object> arg = new ArrayList<Object>(params.length + extraParams.size());
            arg.addAll(extraParams);
            arg.addAll(Arrays.asList(params));
            return arg.toArray();
        }
    }

    private Object[] getUpdateGUIParams() {
        return new Object[]{
                    "MaskVisibilities",
                    visibilities,
                    "MaskEnables",
                    enables
                };
    }

    /**
     * Appends port labels for inputs then outputs, then the block graphic, then the latency text;
     * if any step throws, what was appended so far is kept and the latency layer is still added.
     */
    private static String createMaskDisplay(Block block) {
        StringBuilder display = new StringBuilder();
        try {
            addPortsToMaskDisplay(display, "input", block.getInPorts());
            addPortsToMaskDisplay(display, "output", block.getOutPorts());
            display.append(block.getGraphic());
            drawLatencyDisplayLayer(block, display);
        } catch (Exception e) {
            // Ignore the exception and still draw the latency layer so the
            // user can continue with their work.
            drawLatencyDisplayLayer(block, display);
        }
        return display.toString();
    }

    /**
     * Port numbers are one-based and count unlabelled ports too, so labels '' and 'x' yield only
     * port_label('input', 2, 'x').
     */
    private static void addPortsToMaskDisplay(StringBuilder display, String type, List<AbstractPortDescription> ports) {
        int i = 0;
        for (AbstractPortDescription port : ports) {
            i++;
            if (!port.getLabel().equals("")) {
                display.append("port_label('");
                display.append(type);
                display.append("', ");
                display.append(i);
                display.append(", '");
                display.append(port.getLabel());
                display.append("');\n");
            }
        }
    }

    private static void drawLatencyDisplayLayer(Block block, StringBuilder display) {

        // only plot the latency if the model requires it and the block has a pipeline display parameter

        if (block.getModel().isLatencyDisplayRequired() && block.getParamMap().contains("pipeline_display")) {
            // Draws the pipeline_display value as bold red text anchored at the top-right corner
            // of the icon.
            display.append(String.format("color('red'); text (1,1,'\\fontsize{16}\\bf%s','texmode','on','verticalAlignment','top','horizontalAlignment','right')\n", 
            		block.getParamMap().get("pipeline_display")));		
        }
    }

    /**
     * An unknown block name yields an empty string rather than an error.
     */
    public static String evaluate(String blockName, String expression) throws MiniEvalException {
        Block block = Cache.getBlock(blockName);
        if (block == null) {
            return "";
        }
        return block.evaluate(expression);
    }

    /**
     * A new DSPBSymbolTable is made for each call, so no table is shared between calls.
     */
    public static String evaluate(String expression) throws MiniEvalException {
        return evaluator.evaluate(expression, new DSPBSymbolTable());
    }

    public static void setBlockIgnoreErrors(String blockName, boolean ignore) {
        Block block = Cache.getBlock(blockName);
        if (block != null) {
            block.setIgnoreErrors(ignore);
        }
    }

    /**
     * The model's filename is set even when the block is not cached; markChanged is called only
     * when it is.
     */
    public static void saveBlock(String blockName, String modelName, String filename) {
        Model model = Cache.createModel(modelName);
        model.setFilename(filename);
        Block b = Cache.getBlock(blockName);
        if (b != null) {
            b.markChanged();
        }
    }
}
