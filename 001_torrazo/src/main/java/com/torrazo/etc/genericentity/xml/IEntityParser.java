package com.torrazo.etc.genericentity.xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Turns one top-level element of an entity XML file into an extension.
 */
public interface IEntityParser
{
	/** @return the extension, or null if the element adds nothing to the entity */
	IEntityExtension parse(Element element) throws SAXParseException;
}
