/*
 * Turns a java-generator element into an extension that holds a generator class loaded by name
 * from its class attribute. Its element tag is the key EntityHDLParser uses to dispatch to it.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.xml.IEntityExtension;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityJavaGeneratorParser implements IGeneratorParser
{

	private static final String JAVAGENERATOR_ELEMENT = "java-generator";
	private static final String CLASS_ATTR = "class";

	@SuppressWarnings("unchecked")
	@Override
	public IEntityExtension parse(Element el) throws SAXParseException
	{
		String className = el.getAttribute(CLASS_ATTR);
		// DOM returns an empty string for a missing attribute, so both an absent and an empty
		// class attribute reach the final throw.
		if (className != null && !className.isEmpty())
		{

			try
			{
				Class<?> clazz = Class.forName(className);
				// The class must implement IMutableModuleGenerateHDL, which backs the unchecked
				// cast below; EntityJavaGeneratorExtension creates one instance of it per module.
				if (!IMutableModuleGenerateHDL.class.isAssignableFrom(clazz))
				{
					throw new SAXParseException(
							"Expected generator of type IMutableModuleGenerateHDL", null);
				}
				return new EntityJavaGeneratorExtension((Class<? extends IMutableModuleGenerateHDL>) clazz);

			}
			catch (ClassNotFoundException e)
			{
				throw new SAXParseException("Unable to load generator '" + className + "'", null);
			}
		}
		else
		{
			throw new SAXParseException("Expected 'java-generator' element with 'class' attribute", null);
		}
    }

	@Override
	public String getElementTag()
	{
		return JAVAGENERATOR_ELEMENT;
	}

}
