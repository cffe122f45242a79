package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.util.List;
import java.util.Map;

/**
 * An entry of a block library: a block, a library, a reference, a model block or a forward. It
 * adds the MATLAB commands that create it in its library.
 */
public abstract class Template {
	private static final int DEFAULT_WIDTH = 50;
	private static final int DEFAULT_HEIGHT = 50;

	private String name;
	private String libraryPath;
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;

	/**
	 * Adds the commands that create this entry in the library libraryPath.
	 * @param createdBlocks the entries created so far, by id; this entry adds itself if others refer to it
	 * @return true if the caller should position the created block
	 */
	public abstract boolean addCreationCommands(List<String> script, String libraryPath, String modelTreeName,
			Map<String, Template> createdBlocks);

	/**
	 * Second pass, once every block is created: adds the commands of entries that refer to others.
	 * @return true if the caller should position the created block
	 */
	public abstract boolean addReferenceCreationCommands(List<String> script, String libraryPath, String modelTreeName,
			Map<String, Template> createdBlocks) throws DSPBuilderException;

	public abstract void createBlockToSimulinkPathMap(Map<String, Template> templateMap, String rootLibraryName);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the Simulink path of the created block, set when its creation command is made
	 */
	public String getLibraryPath() {
		return libraryPath;
	}

	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
