/*
 * Reads a parameter element's name, description, default, type, exists-on-hdl and
 * affects-generation attributes, plus any range children. It packs them into an
 * EntityParameterExtension. Nothing is checked or converted here; type resolution and value
 * parsing happen later, when the extension builds its statics.
 */
package com.torrazo.etc.genericentity.xml;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntityParameterParser implements IEntityParser
{
	public static final String NAME_ATTR = "name";
	public static final String DESCRIPTION_ATTR = "description";
	public static final String DEFAULT_ATTR = "default";
	public static final String TYPE_ATTR = "type";
	public static final String EXISTS_ON_HDL = "exists-on-hdl";
	public static final String AFFECTS_GENERATION = "affects-generation";

	public static final String RANGE_ELEMENT = "range";
	public static final String RANGE_LOW_ATTR = "low";
	public static final String RANGE_HIGH_ATTR = "high";
	public static final String RANGE_HIGH_EXACT = "exact";

	public EntityParameterParser()
	{

	}

	public IEntityExtension parse(Element element)
	{
		String type = element.getAttribute(TYPE_ATTR);
		String name = element.getAttribute(NAME_ATTR);
		String desc = element.getAttribute(DESCRIPTION_ATTR);
		String def = element.getAttribute(DEFAULT_ATTR);
		String onHdlObj = element.getAttribute(EXISTS_ON_HDL);
		String affectsStr = element.getAttribute(AFFECTS_GENERATION);
        // Example: exists-on-hdl="false" with no affects-generation gives "false" for both flags.
        // If both are missing, both are "" and the extension treats them as true.
        if (affectsStr.length() == 0) affectsStr = onHdlObj;  // defaults to the exists-on-hdl value
        Collection<Range> ranges = new ArrayList<Range>();

		// grab the ranges
		NodeList rangeElementList = element
				.getElementsByTagName(RANGE_ELEMENT);

		if (rangeElementList != null && rangeElementList.getLength() > 0) {
			for (int rangeInd = 0; rangeInd < rangeElementList.getLength(); ++rangeInd)
			{
				Element rangeElement = (Element) rangeElementList.item(rangeInd);
				String highStr = null;
				String lowStr = null;

				// A missing low or high stays null in the Range rather than becoming "".
				if (rangeElement.hasAttribute(RANGE_LOW_ATTR)) {
					lowStr = rangeElement.getAttribute(RANGE_LOW_ATTR);
				}

				if (rangeElement.hasAttribute(RANGE_HIGH_ATTR)) {
					highStr = rangeElement.getAttribute(RANGE_HIGH_ATTR);
				}

				// exact takes precedence over low and high. exact="4" gives Range("4","4"), even
				// if low or high were also given.
				if (rangeElement.hasAttribute(RANGE_HIGH_EXACT)) {
					lowStr = rangeElement.getAttribute(RANGE_HIGH_EXACT);
					highStr = lowStr;
				}

				ranges.add(new Range(lowStr, highStr));
			}

		}

		return new EntityParameterExtension(name, desc, def, type, onHdlObj, affectsStr, ranges);
	}

    @SuppressWarnings({"EmptyCatchBlock", "ThrowableInitCauseNotSet"})
    public boolean validate(Element element)
    {
        return true;
    }

}
