package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is responsible for taking in an XML document (as a DOM) and
 * parsing it as a PTF entity.  IEntityParser's should be registered for specific elements in the XML 
 * document, so that they can be parsed into IEntityExtension's.
 * 
 */
public class EntityXMLParser
{
	public final String ELEMENTDEF_ELEMENT = "elementdef";
	public final String ELEMENTDEF_CLASSNAME_ATTR = "classname";
	public final String ELEMENTDEF_ELEMENTNAME_ATTR = "name";
	public final String IMPORT_ELEMENT = "import";
	public final String IMPORT_FILE_ATTR = "file";
	public final String ENTITYNAME_ATTR = "name";

	/**
	 * The schema is loaded through ResourceLoader with ".xsd" as the extension, so this holds the
	 * resource name without the extension.
	 */
	public final String SCHEMA_PATH = "com.torrazo.etc.genericentity.xml.IEntity";

	private Map<String, IEntityParser> elementParsers = new HashMap<String, IEntityParser>();
	private Map<String, Collection<IEntityExtension>> entityExtensions;

	private String name;

	// if non-null, is the file which contains the entity being parsed
	private URL xmlfile;

	/**
	 * This is shared by all instances. It is compiled on the first validate call and reused after
	 * that. If compiling fails it stays null, so the next call tries again.
	 */
	private static Schema schema = null;

	/**
	 * Registers a parser for a specific extension element.  The name is the top
	 * level tag name in the element.  A parser already registered for the same
	 * name is replaced.
	 */
	public void registerExtension(String name, IEntityParser parser)
	{
		elementParsers.put(name, parser);
	}

	/** Returns the extensions parsed from the entity. If a particular extension
	 * was not present in the entity file, there will be no mapping for it in the 
	 * Map */
	public Map<String, Collection<IEntityExtension>> getResults()
	{
		// This is null until a parse has run. Each parse replaces it with a new map, so earlier
		// results are not kept.
		return entityExtensions;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Validation runs before imports are expanded, so the schema sees the file as written, with
	 * its import elements in place. A schema error or fatal error throws, and then nothing is
	 * parsed.
	 */
	public void parseAndValidate(URL xmlfile) throws IOException, SAXException
	{
		this.xmlfile = xmlfile;
		Document document = EntityXMLParser.getDocumentFromURL(xmlfile);
		// A file that does not parse gives no document; that is reported as a parse error.
		if (document == null)
			throw new SAXException("Unable to parse " + xmlfile);
		Element element = document.getDocumentElement();
		validate(element);
		internalParseEntity(element);
	}
	
	@Deprecated
	public void parseEntity(Element element) throws SAXException
	{
		xmlfile = null;
		internalParseEntity(element);
	}

	private void internalParseEntity(Element element) throws SAXException
	{
		// Each parse starts from an empty map.
		entityExtensions = new HashMap<String, Collection<IEntityExtension>>();

		name = element.getAttribute(ENTITYNAME_ATTR);

		// expand imports; the node list is live, so each expanded import drops out of it
		NodeList importslist = element.getElementsByTagName(IMPORT_ELEMENT);
		// Imported content can hold imports of its own. Those are appended under the root, so this
		// same live list finds them and they are expanded in turn.
		while (importslist.getLength() > 0)
		{
			expandImport(element, (Element) importslist.item(0));
		}

		// handle element tags
		NodeList elementslist = element.getElementsByTagName(ELEMENTDEF_ELEMENT);
		// Element definitions are handled before any other child, so the parsers they register are
		// in place when the loop below dispatches. getElementsByTagName searches all descendants,
		// not only direct children.
		for (int i = 0; i < elementslist.getLength(); i++)
		{
			parseElementDef((Element) elementslist.item(i));
		}

		// Handle rest of file
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			try
			{
				parseNode((Element) node);
			}
			catch (SAXParseException e)
			{
				// A failing extension is logged and the remaining children are still parsed.
				logMessage(EMessageLevel.Error, "Error while parsing " + name + " :" + e);
			}
		}
	}

	private void parseNode(Element node) throws SAXParseException
	{
		String name = node.getNodeName();

		if (elementParsers.containsKey(name))
		{
			IEntityParser parser = elementParsers.get(name);
			// The URL is null when the entity came in through parseEntity.
			if (parser instanceof IEntityParserURLAware)
			{
                ((IEntityParserURLAware) parser).setURL(xmlfile);
			}
			// A null result from the parser is dropped by storeResult.
			storeResult(name, parser.parse(node));
		}
		else if (name.equals(ELEMENTDEF_ELEMENT) == false)
		{
			// If there was an elementdef that has been parsed by now, the
			// parser has already been registered.
			logMessage(EMessageLevel.Error, "Unknown node: " + name);
		}
	}

	private void storeResult(String elementname, IEntityExtension extension)
	{
		// A null result creates no key, which keeps the getResults rule that absent extensions
		// have no mapping.
		if (extension == null)
			return;

		if (entityExtensions.containsKey(elementname) == false)
			entityExtensions.put(elementname, new ArrayList<IEntityExtension>());

		entityExtensions.get(elementname).add(extension);
	}

	private void parseElementDef(Element elementdef)
	{
		String classname = elementdef.getAttribute(ELEMENTDEF_CLASSNAME_ATTR);
		String elementname = elementdef.getAttribute(ELEMENTDEF_ELEMENTNAME_ATTR);

		try
		{
			// The class needs a public no-argument constructor and must implement IEntityParser.
			// Any failure, including a bad cast, is logged and this definition is ignored. A later
			// definition with the same name replaces the earlier one.
			this.registerExtension(elementname, (IEntityParser) (Class.forName(classname).newInstance()));
		}
		catch (Exception e)
		{
			logMessage(EMessageLevel.Error, "Failed to load extension " + classname + " : " + e);
		}
	}

	/** Expands an import at the given location in the XML document */
	private void expandImport(Element elementRoot, Element importElement) throws SAXException
	{
		Document subDoc = getDocumentFromXmlFile(importElement.getAttribute(IMPORT_FILE_ATTR));
		// An import file that is missing or does not parse gives no document.
		if (subDoc == null)
			throw new SAXException("Unable to parse import " + importElement.getAttribute(IMPORT_FILE_ATTR));

		// These are the children of the imported file's root element, so that root's children are
		// appended, not the root element itself.
		NodeList nodes = subDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			elementRoot.appendChild(elementRoot.getOwnerDocument().importNode(nodes.item(i), true));
		}

		// Removing the import takes it out of the live list, which lets the expanding loop move
		// on. removeChild only accepts a direct child of the root.
		elementRoot.removeChild(importElement);
	}

	public static Document getDocumentFromURL(URL url) throws IOException
	{
		return EntityXMLParser.getDocumentFromInputStream(url.openStream());
	}

	public static Document getDocumentFromXmlFile(String filename)
	{
		InputStream stream = ResourceLoader.resourceStream(filename, ".xml");
		return stream == null ? null : EntityXMLParser.getDocumentFromInputStream(stream);
	}

	/**
	 * On any configuration, parse or I/O failure, this prints the stack trace and returns null.
	 */
	private static Document getDocumentFromInputStream(InputStream stream)
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);

		// Don't resolve external entities
		try
		{
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// feature not supported by this parser; keep its defaults
		}

		try
		{
			return docBuilderFactory.newDocumentBuilder().parse(stream);
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
			
		return null;
	}

	public void validate(Element element) throws SAXException
	{
		if (schema == null)
		{
			SchemaFactory sFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			InputStream schemaStream = ResourceLoader.resourceStream(SCHEMA_PATH, ".xsd");
			
			if (schemaStream == null)
				throw new SAXException("Unable to open schema resource: " + SCHEMA_PATH);

			StreamSource schemaSource = new StreamSource(schemaStream);
			
			try
			{
				schema = sFactory.newSchema(schemaSource);
			}
			catch (SAXException e)
			{
				throw new RuntimeException("Error loading entity xml schema: " + e.getMessage());
			}
		}

		// Create a Validator capable of validating XML documents
		Validator validator = schema.newValidator();

		try
		{
			// Set the custom error handler
			validator.setErrorHandler(new EntitySchemaErrorHandler());

			// Validate the document
			Source xmlFile = new DOMSource(element);

			// Throws exception on errors
			validator.validate(xmlFile);
		}
		catch (IOException e1)
		{
			// An I/O failure during validation is only logged, and validate returns normally.
			logMessage(EMessageLevel.Error, "Unable to load IEntity schema : " + SCHEMA_PATH + " " + e1);
		}
	}

	private void logMessage(EMessageLevel level, String message)
	{
		// name stays null until a parse has read the root attribute.
		String myname = name == null ? "" : "(" + name + ")";

		// For a node bar inside entity foo this gives "<level> : (foo) Unknown node: bar".
		String formatted_message = String.format("%s : %s %s", level.toString(), myname, message);
		System.err.println(formatted_message);
	}

	private class EntitySchemaErrorHandler implements ErrorHandler
	{
		public EntitySchemaErrorHandler()
		{

		}

		public void error(SAXParseException exception) throws SAXException
		{
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException
		{
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXException
		{
			logMessage(EMessageLevel.Warning, "IEntity schema warning: " + exception.toString());
		}
	}
}
