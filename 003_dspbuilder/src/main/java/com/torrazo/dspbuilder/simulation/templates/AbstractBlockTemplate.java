/*
 * Holds the settings shared by every block template: init function, description, S-function, icon
 * units, frame, opacity, rotation, orientation, help file, model library and name, and the
 * subsystem, top-level, unique and deprecated flags. Subclasses supply parameters, callbacks,
 * ports, graphics, constraints, the id string and serialisation. addCreationCommands registers the
 * template in a shared id-keyed map, records its library path and emits one createSBlock command.
 * Registering the same id twice in one map is refused. getHelpFile and getHelpCommand together let
 * a help command find this template again and open its help file.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * This class represents a top-level DSPBuilder block. This class will typically be created
 * by reading a block description written in a mxml file. Any DSPBuilder block created in
 * Simulink will be created as a Block object from this template. Thus a block implemented as
 * in subsystem will contain a BlockTemplate that is really its implementation.
 * 
 */
public abstract class AbstractBlockTemplate extends Template {
	public enum Orientations {RIGHT, UP, DOWN, LEFT};

	public abstract List<ParameterDescription> getParams();
	public abstract Map<String, String> getCallbacks();

	/**
	 * Default init function name, kept unless setInitFunction replaces it.
	 */
	private String initFunction = "alt_dspbuilder_init";
	private String description = "";
	private String fullName;

	private String sFunction;
	private boolean frameVisible;
	/**
	 * Icons autoscale and face RIGHT unless a setter changes them; opaque and rotatable default to
	 * true.
	 */
	private IconUnits units = IconUnits.AUTOSCALE;
	private boolean opaque = true;
	private boolean rotatable = true;
	private boolean unique;
	private Orientations orientation = Orientations.RIGHT;
	private boolean nameHidden = false;
	private boolean topLevel;
	private String helpFile;
	private String modelLibrary;
	private String modelName;

	private boolean subsystem;

	private boolean deprecated = false;

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getInitFunction() {
		return initFunction;
	}

	public void setInitFunction(final String initFunction) {
		this.initFunction = initFunction;
	}

	public String getSFunction() {
		return sFunction;
	}

	public void setSFunction(final String function) {
		sFunction = function;
	}

	public boolean isFrameVisible() {
		return frameVisible;
	}

	public void setFrameVisible(final boolean frameVisible) {
		this.frameVisible = frameVisible;
	}

	public void setHelpFile(final String helpFile) {
		this.helpFile = helpFile;
	}

	public String getHelpFile() throws DSPBLocationException {
		final String result;
		if (helpFile == null) {
			result = null;
		} else {
			// A relative help file name is resolved against the DSPBuilder docs directory, so
			// "blk.html" becomes the absolute path of blk.html inside that directory. When no help
			// file is set, the docs directory is never looked up, so no DSPBLocationException can
			// come from that lookup.
			result = new File(DSPBuilderLocationInfo.getDSPBuilderDocsDir(), helpFile).getAbsolutePath();
		}
		return result;
	}

	public void setUnits(final IconUnits units) {
		this.units = units;
	}

	public void setOpaque(final boolean opaque) {
		this.opaque = opaque;
	}

	public void setRotatable(final boolean rotatable) {
		this.rotatable = rotatable;
	}

	public boolean isOpaque() {
		return opaque;
	}

	public boolean isRotatable() {
		return rotatable;
	}

	public IconUnits getUnits() {
		return units;
	}

	/**
	 * If this represents a top level entity.
	 * (Top level blocks should not be added to the DSP builder library).
	 * 
	 * @return true if top level
	 */
	public boolean isTopLevel() {
		return topLevel;
	}

	public void setTopLevel(final boolean topLevel) {
		this.topLevel = topLevel;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(final boolean unique) {
		this.unique = unique;
	}

	public void setFullName(final String fullName) {
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getModelLibrary() {
		return modelLibrary;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public void setModel(final String library, final String name) {
		modelName = name;
		modelLibrary = library;
	}
	
	public abstract List<IConstraint> getConstraints();
	public abstract String getDelayed();
	public abstract List<Layer> getGraphics();
	public abstract int getNumPassThroughParams();
	public abstract void populatePorts(Block b, IMiniEval eval, DSPBSymbolTable symbols) throws MiniEvalException,
			DSPBuilderException;
	public abstract String getBlockSubType();
	public abstract String getMaskDisplay(IMiniEvalSymbolTable table, IMiniEval miniEval);
	public Orientations getOrientation() {
		return orientation;
	}
	public void setOrientation(final Orientations orientation) {
		this.orientation = orientation;
	}
	public boolean isNameHidden() {
		return nameHidden;
	}
	public void setNameHidden(final boolean nameHidden) {
		this.nameHidden = nameHidden;
	}

	public abstract AbstractBlock createSerialisation(Block block, ISimulinkMutableSystem s, String description)
			throws MiniEvalException, DSPBuilderException;

	public abstract boolean getUpdateDisplayAlways();
	protected abstract String getFactoryName();
	public abstract boolean isBlockForBlackBoxSimulation();
	
	@Override
	public boolean addReferenceCreationCommands(final List<String> commands, final String parentPath, final String name, final Map<String, Template> blocks) {
		return false;
	}
	
	@Override
	public boolean addCreationCommands(final List<String> commands, final String parentPath, final String name, final Map<String, Template> blocks) {
		final String idString = getIdString();

		// Ids must be unique within one blocks map. A second template with the same id raises an
		// Error, which is not an Exception and so passes through catch (Exception) handlers. The
		// message names the library path the first template recorded.
		if (blocks.containsKey(idString)) {
			throw new Error("Block '" + idString + "' has been already been created as '" + blocks.get(idString).getLibraryPath() + "'");
		}

		// The library path is stored before registration, so a later duplicate can report where
		// this template was created.
		setLibraryPath(parentPath + '/' + getName());

		blocks.put(idString, this);

		// Example: factory "F", parent "lib", id "X", name "N" and subsystem false give the
		// command createSBlock('F', 'lib', 'X', 'N', false).
		commands.add("createSBlock('" + getFactoryName() + "', '" + parentPath + "', '" + idString + "', '" + getName() + "', " + (subsystem ? "true" : "false") + ")");

		return true;
	}

	public abstract Map<String, String> getAnnotations(Block block) throws MiniEvalException;

	public abstract Block createBlock(String name) throws DSPBuilderException;
	public abstract String getIdString();
	public String getHelpCommand(final String helpFile, final String name) {
		// Builds a helpview command that looks the template up through Cache by the given help
		// file and name, then opens the path returned by getHelpFile. It uses the helpFile
		// argument, not this template's helpFile field.
		return "helpview(char(com.torrazo.dspbuilder.simulation.Cache.getBlockTemplate('" + helpFile + "', '" + name + "').getHelpFile))";
	}

	public boolean isSubsystem() {
		return subsystem;
	}

	public void setSubsystem(final boolean b) {
		subsystem = b;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(final boolean deprecated) {
		this.deprecated = deprecated;
	}
}
