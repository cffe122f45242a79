/*
 * Loads the native BlockInfo library when constructed, then serves block templates by name,
 * parsing each name once through BlockXMLParser and returning the cached instance on later calls.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.BlockXMLParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the native library used for the lifecycle methods of the block.
 * Defers to the BlockXMLParser to create BlockTemplate instances
 * before storing them in a Hashmap.
 */
public final class BlockFactory extends Factory {
	private Map<String, BlockTemplate> blockTemplateMap = new HashMap<String, BlockTemplate>();
	private BlockXMLParser parser;
	
	BlockFactory()
	{
		parser = new BlockXMLParser();

		try
		{
			// The library file name comes from System.mapLibraryName, so it matches the platform's
			// naming, and it resolves against the DSP Builder bin directory; a lookup or link
			// failure is only printed, so construction still succeeds.
			System.load(new File(new File(DSPBuilderLocationInfo.getDSPBuilderBinDir()),
				System.mapLibraryName("BlockInfo")).getAbsolutePath());
		}
		catch(DSPBLocationException e)
		{
			System.err.println(e.getMessage());
		}
		catch(UnsatisfiedLinkError e)
		{
			System.err.println(e.getMessage());
		}
	}

	public BlockTemplate getBlockTemplate(final String name) throws DSPBuilderException
	{
		if(blockTemplateMap.containsKey(name))
	    {
	        return blockTemplateMap.get(name);
	    }

	    // If the parser throws, nothing is stored and the next call parses again; a null result
	    // would be cached and returned from then on.
	    final BlockTemplate blockTemplate = parser.getBlockTemplate(name);
	    blockTemplateMap.put(name, blockTemplate);
	    return blockTemplate;
	}
}
