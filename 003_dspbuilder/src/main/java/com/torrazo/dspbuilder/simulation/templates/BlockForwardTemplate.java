/*
 * A template that creates no block of its own. In the reference pass it emits an addForward script
 * command that links its name under the library path to a block already created, looked up by its
 * key in createdBlocks.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.util.List;
import java.util.Map;

public class BlockForwardTemplate extends Template {

	private String forwardPath;

	BlockForwardTemplate(String name, String forwardedBlock) {
		this.setName(name);
		forwardPath = forwardedBlock;
	}

	@Override
	public boolean addCreationCommands(List<String> script,
			String libraryPath,
			String modelTreeName,
			Map<String, Template> createdBlocks) {
		return false;
	}

	@Override
	public boolean addReferenceCreationCommands(List<String> script,
			String libraryPath, String modelTreeName,
			Map<String, Template> createdBlocks) throws DSPBuilderException {
		// The lookup key is the forwarded block's path; a missing entry throws rather than
		// emitting a forward with no target.
		Template forwarded = createdBlocks.get(forwardPath);
		if(forwarded == null){
			throw new DSPBuilderException("Cannot create forward to '" + forwardPath + "'");
		}
		StringBuilder b = new StringBuilder();
		b.append("addForward('");
		b.append(libraryPath);
		b.append("', '");
		b.append(this.getName());
		b.append("', '");
		b.append(forwarded.getLibraryPath());
		b.append("');");
		script.add(b.toString());
		return false;
	}

	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> templateMap, String rootLibraryName) {
	}


}
