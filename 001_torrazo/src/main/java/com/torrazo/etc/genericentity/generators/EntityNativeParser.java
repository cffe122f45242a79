/*
 * Reads a native element into an EntityNativeExtension that holds every resource element beneath
 * it, its display name, its fileset purpose and an optional HDL name.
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

public class EntityNativeParser implements IGeneratorParser, IEntityParserURLAware
{
	public static final String NATIVE_ELEMENT = "native";
	public static final String NATIVE_HDL_NAME_ATTR = "hdl-name";

	private URL xmlpath;
	
	@Override
	public IEntityExtension parse(Element el) throws SAXParseException
	{
		// getElementsByTagName matches resource elements at any depth below el, in document order,
		// and each is built with xmlpath, which stays null unless setURL was called.
		NodeList nl = el.getElementsByTagName("resource");
		List<Resource> resources = new ArrayList<Resource>();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Resource res = new Resource((Element) nl.item(i), xmlpath);
			resources.add(res);
		}
		String displayName = el.getAttribute(EntityHDLParser.DISPLAY_NAME);
		// Null when neither the purpose nor the language attribute names a valid purpose; see
		// EntityHDLParser.parsePurpose.
		IModuleGenerateFileSets.EFilesetPurpose purpose = EntityHDLParser.parsePurpose(el);
		String hdlName = el.getAttribute(NATIVE_HDL_NAME_ATTR);
		
		return new EntityNativeExtension(displayName, purpose, hdlName, resources);
	}

	@Override
	public String getElementTag()
	{
		return NATIVE_ELEMENT;
	}

	@Override
	public void setURL(URL xmlpath)
	{
		this.xmlpath = xmlpath;		
	}

}
