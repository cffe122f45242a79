/*
 * Loads an XML document from a file or a classpath resource, first checking it against an XSD
 * schema and then parsing it into a DOM whose root element is returned. The document builder and
 * schema validator are created lazily on the first load and reused by later loads through the same
 * instance. Because validation consumes its input, each document is opened twice: one stream is
 * validated and a fresh one is parsed. Every failure reaches callers as DSPBuilderException, with
 * line and column added for parse errors.
 */
package com.torrazo.dspbuilder.simulation.templates;

import static javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.etc.util.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParser {

	/**
	 * Both stay null until setupParser runs; validateStream and parseStream rely on them being
	 * set.
	 */
	private DocumentBuilder db;
	private Validator validator = null;
	private String schemaPath; //path to schema resource for validation					

	public XMLParser(String schemaPath) {
		this.schemaPath = schemaPath;
	}

	/**
	 * Reads the schema from the classpath resource schemaPath plus ".xsd". A missing resource
	 * surfaces as SAXException, so setupParser reports it like any other schema error. The schema
	 * stream is closed once the Schema is built.
	 */
	private Validator loadSchema() throws SAXException
	{
		SchemaFactory sf = SchemaFactory.newInstance(W3C_XML_SCHEMA_NS_URI);
		InputStream stream = ResourceLoader.resourceStream(schemaPath, ".xsd");
		if (stream == null)
		{
			throw new SAXException("Unable to open schema resource: "+schemaPath+".xsd");
		}		
		Schema schema;
		try (InputStream schemaStream = stream) {
			schema = sf.newSchema(new StreamSource(schemaStream));
		} catch (IOException e) {
			throw new SAXException(e);
		}
		Validator schemaValidator = schema.newValidator();
		// keep validated documents from pulling in external DTDs
		schemaValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		return schemaValidator;
	}
		
	/**
	 * Validation must pass in full before parsing starts; a schema violation throws, and the
	 * second open never happens.
	 */
	public Element loadDocument(File file) throws DSPBuilderException
	{
		setupParser();
				
		try (InputStream stream = new FileInputStream(file)) {
			validateStream(stream,file.getAbsolutePath());
		} catch (FileNotFoundException e1) {
			throw new DSPBuilderException(e1);
		} catch (IOException e) {
			throw new DSPBuilderException(e);
		}		
			
		try (InputStream stream = new FileInputStream(file)) {
			Element root = parseStream(stream,file.getAbsolutePath());
			return root;
		} catch (FileNotFoundException e1) {
			throw new DSPBuilderException(e1);
		} catch (IOException e) {
			throw new DSPBuilderException(e);
		}		
		
		
	}

	public Element loadDocument(String resourceName,String expectedExtension) throws DSPBuilderException
	{
		setupParser();
		
		// The extension is given without its dot: for "blocks/adder" and "xml", the name used in
		// messages becomes "blocks/adder.xml".
		expectedExtension = "." + expectedExtension;
		String canonicalXMLResource = resourceName + expectedExtension;
		
		InputStream stream = ResourceLoader.resourceStream(resourceName,expectedExtension);
		if (stream == null )
		{
			 throw new DSPBuilderException( "Resource '"+canonicalXMLResource+"' not found on classpath");
		}
		// These are two streams on the same resource: the second is validated, then the first is
		// parsed, and both are closed on exit, even on error.
		try (InputStream parsed = stream;
				InputStream validated = ResourceLoader.resourceStream(resourceName,expectedExtension)) {
			validateStream(validated,canonicalXMLResource);
		
			return parseStream(parsed, canonicalXMLResource);
		} catch (IOException e) {
			throw new DSPBuilderException(e);
		}
		
	}
	
	private void validateStream(InputStream stream,String fileName) throws DSPBuilderException
	{
		try {
			validator.validate(new StreamSource(stream));
		} catch (org.xml.sax.SAXParseException e)
		{
			// SAX reports the position within the document, so the message points at the offending
			// line and column.
			String message = String.format("Parse error while loading file %s at line %d col %d : %s",fileName,e.getLineNumber(),e.getColumnNumber(),e.getMessage());
			throw new DSPBuilderException(message);
		}
		catch (SAXException e) {
			throw new DSPBuilderException("Error while loading : "+fileName,e);
		} catch (IOException e) {
			throw new DSPBuilderException("Error while loading : "+fileName,e);
		} 
	}
	
	private Element parseStream(InputStream stream,String fileName) throws DSPBuilderException
	{
		try {
			Document doc = db.parse(stream);
			Element root = doc.getDocumentElement();
			return root;
		} catch (SAXException e) {
			throw new DSPBuilderException("Error while loading : "+fileName,e);
		} catch (IOException e) {
			throw new DSPBuilderException("Error while loading : "+fileName,e);
		} 
	}
	
	/**
	 * Each part is built only while it is null. If the schema fails to load, the validator stays
	 * null and the next load tries again, while a parser already built is kept.
	 */
	private void setupParser() throws DSPBuilderException
	{
		if (db == null)
		{
			//create the parser
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// no external entities while parsing
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				db = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new DSPBuilderException("Unrecoverable internal error", e);
			}
		}
		
		if (validator == null)
		{
			try {
				validator = loadSchema();
			} catch (org.xml.sax.SAXParseException e)
			{
				String message = String.format("Parse error while loading file %s at line %d col %d : %s",schemaPath,e.getLineNumber(),e.getColumnNumber(),e.getMessage());
				throw new DSPBuilderException(message);
			}
			catch (SAXException e) 
			{
				throw new DSPBuilderException("Error while loading : "+schemaPath,e);
			}
		}
		
	}
}
