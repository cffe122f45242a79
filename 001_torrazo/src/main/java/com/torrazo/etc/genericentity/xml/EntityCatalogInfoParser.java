/*
 * Reads a catalog element into an EntityCatalogInfoExtension. Display name, authorship and
 * category come from attributes, the description from a description child, the version strings,
 * numbers and release date from a version child, and catalog tags from any tag children. Missing
 * parts fall back to an empty description, empty version strings, no version numbers and a null
 * date.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class EntityCatalogInfoParser implements IEntityParser {

	public static final String ELEMENT = "catalog";

	public static final String DISPLAY_NAME_ATTR = "display_name";
	public static final String AUTHORSHIP_ATTR = "authorship";
	public static final String CATEGORY_ATTR = "category";

	public static final String VERSION = "version";
	public static final String VERSION_NUMBER = "number";
	public static final String VERSION_SHORT_STRING = "short_string";
	public static final String VERSION_LONG_STRING = "long_string";
	public static final String DATE_DAY = "day";
	public static final String DATE_MONTH = "month";
	public static final String DATE_YEAR = "year";

	public static final String DESCRIPTION_ELEMENT = "description";

	public static final String TAG_ELEMENT = "tag";
	public static final String TAG_NAME_ATTRIBUTE = "name";
	public static final String TAG_VALUE_ATTRIBUTE = "value";

	@Override
	public IEntityExtension parse(Element el) throws SAXParseException {

		String display, authorship, desc = "", category;
		String versionShortString = "", versionLongString = "";
		int[] versionNumbers = new int[0];
		Date date = null;

		display = el.getAttribute(DISPLAY_NAME_ATTR);
		authorship = el.getAttribute(AUTHORSHIP_ATTR);
		category = el.getAttribute(CATEGORY_ATTR);

		// getElementsByTagName searches all descendants, so the description is read only when
		// exactly one exists at any depth. Zero or several leave it empty.
		NodeList desc_el = el.getElementsByTagName(DESCRIPTION_ELEMENT);
		if (desc_el.getLength() == 1)
			desc = desc_el.item(0).getTextContent();

		NodeList vers_el = el.getElementsByTagName(VERSION);
		if (vers_el.getLength() == 1) {
			Element version_element = (Element) vers_el.item(0);

			versionShortString = version_element.getAttribute("short_string");
			versionLongString = version_element.getAttribute("long_string");

			NodeList number_el = version_element
					.getElementsByTagName(VERSION_NUMBER);
			// Each number child becomes one entry in document order; for example,
			// <number>13</number><number>1</number> gives {13, 1}. Non-numeric text throws
			// NumberFormatException.
			versionNumbers = new int[number_el.getLength()];
			for (int i = 0; i < number_el.getLength(); i++) {
				versionNumbers[i] = new Integer(number_el.item(i)
						.getTextContent());
			}

			// A missing day, month or year attribute yields an empty string and so a
			// NumberFormatException.
			int day = new Integer(version_element.getAttribute("day"));
			// GregorianCalendar months are zero-based, so month="3" becomes 2, which is March.
			int month = new Integer(version_element.getAttribute("month")) - 1;
			int year = new Integer(version_element.getAttribute("year"));

			GregorianCalendar cal = new GregorianCalendar(year, month, day);
			date = cal.getTime();
		}

		NodeList tag_el = el.getElementsByTagName(TAG_ELEMENT);
		Map<ECatalogCardTag, String> tagMap = new EnumMap<ECatalogCardTag, String>(
				ECatalogCardTag.class);
		for (int i = 0; i < tag_el.getLength(); i++) {
			Element tag_element = (Element) tag_el.item(i);
			try {
				// Tag names must match an ECatalogCardTag constant exactly, case included. A
				// repeated tag name keeps the last value.
				ECatalogCardTag tag = ECatalogCardTag.valueOf(tag_element
						.getAttribute(TAG_NAME_ATTRIBUTE));
				String value = tag_element.getAttribute(TAG_VALUE_ATTRIBUTE);
				tagMap.put(tag, value);
			} catch (IllegalArgumentException e) {
				// Unknown tag names are skipped
			}
		}

		return new EntityCatalogInfoExtension(display, authorship, category,
				desc, versionShortString, versionLongString, versionNumbers,
				date, tagMap);
	}

}
