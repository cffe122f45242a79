/*
 * Turns a constraint element into an EntityConstraintExtension from its expression and
 * error_message attributes. A missing attribute is passed on as the empty string that getAttribute
 * returns.
 */
package com.torrazo.etc.genericentity.xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityConstraintParser implements IEntityParser {

	public static final String ELEMENT = "constraint";

	public static final String EXPRESSION_ATTR = "expression";
	public static final String ERRMSG_ATTR = "error_message";

	@Override
	public IEntityExtension parse(Element el) throws SAXParseException {

		IEntityExtension c;
		String expression, error_message;

		expression = el.getAttribute(EXPRESSION_ATTR);
		error_message = el.getAttribute(ERRMSG_ATTR);

		c = new EntityConstraintExtension(expression, error_message);

		return c;
	}

}
