/*
 * Holds the entity name of a block instantiated from a library and serialises it to the XML
 * LibraryBlock element. serialise fills the common fields through setupCommon, then adds the
 * entity name, the synthesizable flag and the LIBRARYBLOCK type, and wraps the result in a Block.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ILibraryBlock;

/**
 * LibraryBlock serialisation class
 */
public class LibraryBlock extends SimulinkBlock implements ILibraryBlock
{
	/**
	 * Null until setEntityName is called, and written to the XML exactly as stored.
	 */
	private String entityName;

	public LibraryBlock(SimulinkPath simulinkPath)
	{
		super(simulinkPath);
	}

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	/**
	 * Serialise the LibraryBlock to xml
	 */
	@Override
	public Block serialise()
	{
		com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock serialisedLibraryBlock = new com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock();

		setupCommon(serialisedLibraryBlock);
		// Calling isSynthesizable rather than using a constant lets a subclass override change
		// what is written.
		serialisedLibraryBlock.setEntityName(entityName);
		serialisedLibraryBlock.setSynthesizable(isSynthesizable());
		serialisedLibraryBlock.setType(ComponentSpecializationType.LIBRARYBLOCK);

		Block serialisedBlock = new Block();
		serialisedBlock.setLibraryBlock(serialisedLibraryBlock);
		return serialisedBlock;
	}

	/**
	 * Always true for this class.
	 */
	@Override
	public boolean isSynthesizable()
	{
		return true;
	}

}
