/*
 * Reads and writes the simulation name cache as an XML file. writeXML walks a CacheMap and emits
 * one cache_entry element per module stub, holding the cached name and entity name as attributes,
 * plus child version, generic and timestamp elements. All entries sit under a CACHE root stamped
 * with the current tool version. readXML feeds the file to a SAX handler that rebuilds the same
 * structure into a new CacheMap, and it rejects files with unknown elements or with root version
 * numbers that differ from the current ones. Element names come from XML_ELEMENTS, lower-cased on
 * write and upper-cased on read, so writer and reader must stay in step.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.librarian.DSPBuilderStubVersion;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.IVersion;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Static class to write and read the cache file.
 */
final class CacheEntryXML {

	private CacheEntryXML() {
		// private constructor for static class
	}

	private static final String ROOT_TAG = "CACHE";
	private static final String DSPBUILDER_VERSION_ATTR = "dspbuilderversion";
	/**
	 * Namespace URI and local name are both empty, so elements and attributes are matched only by
	 * their qualified names.
	 */
	private static final String NAMESPACE_URI = "";
	private static final String NAMESPACE_LOCAL = "";
	/**
	 * Type string given to every attribute written through addAttribute.
	 */
	private static final String XS_STRING = "xs:string";
	private static final String ENTITY_NAME_ATTR = "entity_name";
	private static final String CACHE_NAME_ATTR = "cached_name";
	private static final String GENERIC_NAME_ATTR = "name";
	private static final String GENERIC_VALUE_ATTR = "value";
	/**
	 * Shares the string "value" with GENERIC_VALUE_ATTR; they cannot clash because they sit on
	 * different elements.
	 */
	private static final String VERSION_VALUE_ATTR = "value";

	/**
	 * Overwrites the whole file on each call; missing parent directories and the file itself are
	 * created first.
	 */
	public static void writeXML(File cacheFile, CacheMap entries)
			throws IOException, SAXException {

		if (!cacheFile.exists()) {
			cacheFile.getParentFile().mkdirs();
			cacheFile.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(cacheFile);
		try {
		// The third argument turns on indenting, and setIndent(1) gives one space per nesting
		// level.
		OutputFormat format = new OutputFormat("XML", "UTF-8", true);
		format.setIndent(1);
		format.setIndenting(true);
		AttributesImpl rootAttributes = new AttributesImpl();
		// The current tool version on the root is what readXML later compares against, so a file
		// written by another version is rejected on load.
		addAttribute(rootAttributes, DSPBUILDER_VERSION_ATTR,
				DSPBuilderStubVersion.serialiseIVersion(new DSPBuilderVersion()));
		ContentHandler hd = new XMLSerializer(out, format).asContentHandler();

		hd.startDocument();
		// The root tag is written directly as "CACHE" rather than through XML_ELEMENTS; reading
		// still matches it because fromXmltag upper-cases every tag.
		hd.startElement(NAMESPACE_URI, NAMESPACE_LOCAL, ROOT_TAG, rootAttributes);

		for (Entry<ModuleStub, Pair<String, CachedDateStamps>> e : entries
				.entrySet()) {
			serializeXML(hd, e);
		}

		hd.endElement(NAMESPACE_URI, NAMESPACE_LOCAL, ROOT_TAG);
		hd.endDocument();
		} finally {
		// The stream is closed in finally so it is released even when serialisation throws.
		out.close();
		}
	}

	/**
	 * Writes one cache_entry, then one empty version element, one empty generic element per
	 * generic, and one empty timestamp element per tracked file. For example, a stub with two
	 * generics and three source files yields six child elements.
	 */
	private static void serializeXML(ContentHandler hd,
			Entry<ModuleStub, Pair<String, CachedDateStamps>> e)
			throws SAXException {

		ModuleStub k = e.getKey();

		AttributesImpl elementAttributes = new AttributesImpl();
		addAttribute(elementAttributes, CACHE_NAME_ATTR, e.getValue()
				.getFirst());
		addAttribute(elementAttributes, ENTITY_NAME_ATTR, k.getEntityName());
		startElement(hd, XML_ELEMENTS.CACHE_ENTRY, elementAttributes);

		AttributesImpl versionAttributes = new AttributesImpl();

		addAttribute(versionAttributes, VERSION_VALUE_ATTR,
				DSPBuilderStubVersion.serialiseIVersion(k.getEntityVersion()));
		startElement(hd, XML_ELEMENTS.VERSION, versionAttributes);
		endElement(hd, XML_ELEMENTS.VERSION);

		for (Entry<String, String> g : k.getGenerics().entrySet()) {
			AttributesImpl genericAttributes = new AttributesImpl();
			addAttribute(genericAttributes, GENERIC_NAME_ATTR, g.getKey());
			addAttribute(genericAttributes, GENERIC_VALUE_ATTR, g.getValue());
			startElement(hd, XML_ELEMENTS.GENERIC, genericAttributes);
			endElement(hd, XML_ELEMENTS.GENERIC);
		}

		for (Pair<File, Long> p : e.getValue().getSecond().getTimeStamps()) {
			AttributesImpl timestampAttributes = new AttributesImpl();
			// Attribute names come from the parser's constants, so writer and reader agree on
			// them. The long timestamp is written as decimal text and parsed back with
			// Long.parseLong.
			addAttribute(timestampAttributes, CacheEntryParser.TIMESTAMP_FILE_ATTR, p.getFirst()
					.getPath());
			addAttribute(timestampAttributes, CacheEntryParser.TIMESTAMP_TS_ATTR, p.getSecond()
					.toString());
			startElement(hd, XML_ELEMENTS.TIMESTAMP, timestampAttributes);
			endElement(hd, XML_ELEMENTS.TIMESTAMP);
		}

		endElement(hd, XML_ELEMENTS.CACHE_ENTRY);

	}

	public static CacheMap readXML(File cacheFile)
			throws ParserConfigurationException, SAXException, IOException {

		// The parser builds its entries into its own CacheMap. A SAXException from any handler
		// method aborts the parse, so no partial map is returned.
		CacheEntryParser parser = new CacheEntryParser();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the cache file never contains a DOCTYPE; refuse one to block external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(cacheFile, parser);

		return parser.getMapping();

	}

	/**
	 * Keeps per-entry state in entry, generics and timestamps. These are created when a
	 * cache_entry starts and are committed to entryMap when it ends, so generic and timestamp
	 * elements must appear inside a cache_entry.
	 */
	static class CacheEntryParser extends DefaultHandler {
		private static final String TIMESTAMP_TS_ATTR = "timestamp";
		private static final String TIMESTAMP_FILE_ATTR = "file";

		private ModuleStub entry = null;
		private CacheMap entryMap = new CacheMap();
		private String cachedName = "";

		private Map<String, String> generics;
		private List<Pair<File, Long>> timestamps;

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			XML_ELEMENTS el = null;

			try {
				// valueOf throws IllegalArgumentException for a name with no enum constant;
				// wrapping it as a SAXException stops the parse.
				el = XML_ELEMENTS.fromXmltag(qName);
			} catch (IllegalArgumentException e) {
				throw new SAXException("Unknown element " + qName);
			}

			switch (el) {
			case CACHE_ENTRY:
				// getValue returns null when the attribute is absent, so a missing cached_name is
				// stored as null.
				cachedName = atts.getValue(CACHE_NAME_ATTR);

				entry = new ModuleStub();
				generics = new HashMap<String, String>();
				timestamps = new ArrayList<Pair<File, Long>>();
				entry.setEntityName(atts.getValue(ENTITY_NAME_ATTR));

				break;
			case CACHE:

				// The root must carry a version. Only the number arrays are compared, so a file
				// with numbers {1,2} is rejected when the current ones are {1,3}.
				String versionString = atts.getValue(DSPBUILDER_VERSION_ATTR);
				if (versionString == null)
					throw new SAXException("Cache file is invalid");

				IVersion cacheVersion = DSPBuilderStubVersion
						.deserialiseIVersion(versionString);
				IVersion currentVariationVersion = DSPBuilderVersion
						.getCurrentVersion();

				if (!Arrays.equals(cacheVersion.getNumbers(),
						currentVariationVersion.getNumbers()))
					throw new SAXException("Cache file is out of date");

				break;
			case VERSION:

				// A version element outside any cache_entry is ignored.
				if (entry != null)
					entry.setEntityVersion(DSPBuilderStubVersion
							.deserialiseIVersion(atts
									.getValue(VERSION_VALUE_ATTR)));

				break;
			case GENERIC:
				String name = atts.getValue(GENERIC_NAME_ATTR);
				String value = atts.getValue(GENERIC_VALUE_ATTR);
				// A repeated generic name keeps the last value read.
				generics.put(name, value);
				break;

			case TIMESTAMP:
				String filename = atts.getValue(TIMESTAMP_FILE_ATTR);
				String timestamp = atts.getValue(TIMESTAMP_TS_ATTR);
				File f = new File(filename);
				// A malformed timestamp throws NumberFormatException, which escapes readXML
				// without being wrapped as a SAXException.
				Long val = Long.parseLong(timestamp);
				Pair<File, Long> p = new Pair<File, Long>(f, val);
				timestamps.add(p);

				break;

			default:
				break;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Unknown tags were already rejected in startElement, so this lookup does not need its
			// own catch.
			XML_ELEMENTS el = XML_ELEMENTS.fromXmltag(qName);

			switch (el) {
			case CACHE_ENTRY:
				// Closing a cache_entry is the point where the collected generics and timestamps
				// are attached and the entry is added to the map.
				CachedDateStamps dateStamps = new CachedDateStamps(timestamps);
				entry.setGenerics(generics);
				entryMap.addToCache(entry, cachedName, dateStamps);

				break;
			default:
				break;
			}

		}

		CacheMap getMapping() {
			return entryMap;
		}
	}

	/**
	 * Each constant's lower-cased name is its XML tag; for example, CACHE_ENTRY maps to
	 * cache_entry.
	 */
	private static enum XML_ELEMENTS {

		NUMBER, VERSION, CACHE_ENTRY, GENERIC, CACHE, TIMESTAMP;

		String xmltag() {
			return this.name().toLowerCase();
		}

		static XML_ELEMENTS fromXmltag(String tag) {
			return XML_ELEMENTS.valueOf(tag.toUpperCase());
		}
	}

	private static void endElement(ContentHandler hd, XML_ELEMENTS el)
			throws SAXException {
		hd.endElement(NAMESPACE_URI, NAMESPACE_LOCAL, el.xmltag());
	}

	/**
	 * Every attribute gets the empty namespace and the xs:string type.
	 */
	private static void addAttribute(AttributesImpl attributes, String type,
			String value) {
		attributes.addAttribute(NAMESPACE_URI, NAMESPACE_LOCAL, type,
				XS_STRING, value);
	}

	private static void startElement(ContentHandler hd, XML_ELEMENTS el,
			Attributes atts) throws SAXException {
		hd.startElement(NAMESPACE_URI, NAMESPACE_LOCAL, el.xmltag(), atts);
	}

}
