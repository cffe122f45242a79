/*
 * A template that places a copy of an already created block into the library during the reference
 * pass. It looks up the source block by path in createdBlocks, takes over its width and height,
 * and emits an add_block command carrying any parameters set through addParameter.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BlockReferenceTemplate extends Template  {
	
	private String blockPath;
	private Map<String,String> parameters = new HashMap<String,String>();
	
	BlockReferenceTemplate(String name, String location) {
		this.setName(name);
		blockPath = location;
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
		Template location = createdBlocks.get(blockPath);
		if(location == null){
			throw new DSPBuilderException("Cannot create block reference to '" + blockPath + "'");
		}
		this.setWidth(location.getWidth());
		this.setHeight(location.getHeight());
		this.setLibraryPath(libraryPath + '/' + this.getName());
		
		StringBuilder b = new StringBuilder();
		b.append("add_block('");
		b.append(location.getLibraryPath());
		b.append("', '");
		b.append(this.getLibraryPath());
		// Each parameter adds a name/value pair; for example, {Gain=2} yields add_block('src',
		// 'lib/name', 'Gain', '2'). HashMap order is unspecified, and values are inserted as they
		// are between single quotes.
		for(Map.Entry<String, String>entry : parameters.entrySet()){
			b.append("', '");
			b.append(entry.getKey());
			b.append("', '");
			b.append(entry.getValue());
		}
		b.append("');");
		script.add(b.toString());
		
		return true;
	}

	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> templateMap, String rootLibraryName) {		
	}

	/**
	 * A repeated attribute replaces the earlier value.
	 */
	public void addParameter(String attribute, String value) {
		parameters.put(attribute,value);
	}

}
