/*
 * Reads a velocity element into an EntityVelocityExtension. The element must contain exactly one
 * template element naming the template, and may contain any number of resource elements used as
 * includes, plus a display name and a purpose. Parsing fails when no single template is found.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityParserURLAware;
import com.torrazo.etc.util.Resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class EntityVelocityParser implements IGeneratorParser, IEntityParserURLAware
{
	public final static String VELOCITY_ELEMENT = "velocity";
	public final static String TEMPLATE_ELEMENT = "template";
	
	private URL xmlpath;
	
	@Override
	public IEntityExtension parse(Element el) throws SAXParseException
	{
		String velTemplate = null;
		List<Resource> includes = new ArrayList<Resource>();

		NodeList nodes = el.getElementsByTagName(TEMPLATE_ELEMENT);
		// Zero or several template elements leave velTemplate null and so end in the
		// SAXParseException below.
		if (nodes.getLength() == 1)
		{
    		Element hdlTemplate = (Element) nodes.item(0);
    		Resource temp = new Resource(hdlTemplate);
    		// A template whose getPackname is "a.b.c" and getName is "core.vm" becomes
    		// "a/b/c/core.vm". Unlike the include resources below, this Resource is built without
    		// xmlpath.
    		velTemplate = temp.getPackname().replace(".", "/") + "/" + temp.getName();
		}

		nodes = el.getElementsByTagName("resource");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element element = (Element) nodes.item(i);
			Resource res = new Resource(element, xmlpath);
			includes.add(res);
		}

		String displayName = el.getAttribute(EntityHDLParser.DISPLAY_NAME);
		IModuleGenerateFileSets.EFilesetPurpose purpose = EntityHDLParser.parsePurpose(el);
		
		if (velTemplate != null)
		{
			return new EntityVelocityExtension(displayName, purpose, velTemplate, includes);
		}
		else
		{
			throw new SAXParseException("Expected 'velocity' element with 'package' attribute", null);
		}
	}

	@Override
	public String getElementTag()
	{
		return VELOCITY_ELEMENT;
	}

	@Override
	public void setURL(URL xmlpath)
	{
		this.xmlpath = xmlpath;		
	}

}
