/*
 * A template that copies a block out of a model file into the library. addCreationCommands
 * registers the template in createdBlocks under the model file name, so later templates can find
 * it there. It then appends load_system and add_block commands, and it takes no part in the
 * reference pass.
 */
package com.torrazo.dspbuilder.simulation.templates;

import java.util.List;
import java.util.Map;

public class BlockModelTemplate extends Template {
	
	private String modelFile;
	
	public BlockModelTemplate(String name, String modelFile) {
		this.setName(name);
		this.modelFile = modelFile;
	}

	@Override
	public boolean addCreationCommands(List<String> script, String libraryPath, String modelTreeName,
			Map<String, Template> createdBlocks) {
		
		// Each model file may be used by only one template; a second use throws an Error rather
		// than a checked exception.
		if(createdBlocks.containsKey(this.modelFile)) {
			throw new Error("Block from Mdl file '" + this.modelFile + "' has been already been created as '" +
					createdBlocks.get(this.modelFile).getLibraryPath() + "'");
		}
		
		this.setLibraryPath(libraryPath + '/' + this.getName());
		createdBlocks.put(this.modelFile, this);
		
		script.add("load_system('" + this.modelFile + "');");
		// copies the single top-level block of the loaded model into the library
		script.add(String.format("add_block(char(setxor(find_system('%s', 'SearchDepth', 0)', find_system('%s', 'SearchDepth', 1)')), '%s');",
				this.modelFile, this.modelFile, this.getLibraryPath()));
		return true;
	}

	@Override
	public boolean addReferenceCreationCommands(List<String> script, String libraryPath, String modelTreeName,
			Map<String, Template> createdBlocks) {
		return false;
	}

	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> templateMap, String rootLibraryName) {
	}

}
