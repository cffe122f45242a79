package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

// This is used when a factory is configured to add a parameter type.
// In this case, the XML file needs no actual entity associated to it
public class EntityParameterTypeParser implements IEntityParser
{
	public static final String ELEMENT 				= "generic_type";
	public static final String REGISTERTYPE_FACTORY_ATTR 	= "factory";
	
	/**
	 * Registering the factory is a side effect. There is no entity extension, so this always
	 * returns null.
	 */
	@SuppressWarnings("unchecked")
	public IEntityExtension parse(Element element) throws SAXParseException 
	{	
		if (element.hasAttribute(REGISTERTYPE_FACTORY_ATTR))
		{
			
			String factoryClassName = element.getAttribute(REGISTERTYPE_FACTORY_ATTR);
	
			
			try {
				Class<?> factory = Class.forName(factoryClassName, true, getClass().getClassLoader());
				Object obj = factory.newInstance();
				// A class that is not an IStringableFactory is instantiated and then ignored. Load
				// failures are only printed to stderr, and parsing goes on.
				if (obj instanceof IStringableFactory) {
					ParameterStaticsFactorySingleton.registerFactory((IStringableFactory<?>)obj);					
				}
			} catch (Exception e) {
				System.err.println("Failed to register new parameter type " + factoryClassName + " :" + e);
			}
		}
		return null;
	}

}
