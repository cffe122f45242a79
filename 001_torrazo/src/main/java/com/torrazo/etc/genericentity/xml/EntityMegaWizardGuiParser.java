/*
 * Reads the provider_class attribute, loads the class through this parser's class loader and
 * requires it to implement IEntityGuiProvider. It returns an EntityMegaWizardGuiExtension holding
 * the class.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.gui.IEntityGuiProvider;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityMegaWizardGuiParser implements IEntityParser
{
	static public final String PROVIDER_NAME   = "provider_class";
	static public final String ELEMENT        = "megawizard_gui";
	
	public IEntityExtension parse(Element element) throws SAXParseException
	{
		String providerClassName = element.getAttribute(PROVIDER_NAME);
		
		String errorString       = "Error loading MegaWizard Gui Class " + providerClassName;
		
		// Load failures, initialisation errors and a wrong type all become one SAXParseException
		// naming the class, so the original cause is not kept.
		try {
			Class providerClass = Class.forName(providerClassName, true, this.getClass().getClassLoader());
			
			if (!IEntityGuiProvider.class.isAssignableFrom(providerClass))
				throw new SAXParseException(errorString, "", "", -1, -1);
			
			return new EntityMegaWizardGuiExtension(providerClass);
			
		} catch (Exception e) {
			throw new SAXParseException(errorString, "", "", -1, -1);
		} 
	}
}
