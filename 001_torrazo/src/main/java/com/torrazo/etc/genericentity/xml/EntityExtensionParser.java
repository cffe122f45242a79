/*
 * Reads the provider-class attribute, loads that class through this parser's class loader and
 * checks that it implements IEntityExtensionProvider. On success it returns an
 * EntityExtensionExtension holding the class, not an instance of it.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityExtensionParser implements IEntityParser
{
	static public final String PROVIDER_NAME   = "provider-class";
	static public final String ELEMENT        = "module-extension";
	
	public IEntityExtension parse(Element element) throws SAXParseException
	{
		String providerClassName = element.getAttribute(PROVIDER_NAME);
		String errorString       = "Error loading Extension Class " + providerClassName;
		// A missing class, a class that fails to initialise and a class of the wrong type all end
		// as the same SAXParseException, whose message names the class.
		try {
			Class providerClass = Class.forName(providerClassName, true, this.getClass().getClassLoader());

			if (!IEntityExtensionProvider.class.isAssignableFrom(providerClass))
				throw new SAXParseException(errorString, "", "", -1, -1);

			return new EntityExtensionExtension(providerClass);
		} catch (Exception e) {
			throw new SAXParseException(errorString, "", "", -1, -1);
		} 
	}
}
