package com.torrazo.etc.genericentity.generators;

import com.torrazo.etc.genericentity.xml.IEntityParser;

/**
 * Parses one kind of generator element inside an entity's hdl element.
 */
public interface IGeneratorParser extends IEntityParser
{
	/** @return the tag of the element this parser reads inside hdl */
	String getElementTag();
}
