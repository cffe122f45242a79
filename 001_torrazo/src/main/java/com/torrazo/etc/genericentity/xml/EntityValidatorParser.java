/*
 * Reads the class attribute of a validator element, loads the class and checks that it implements
 * IModuleValidator. It returns an EntityValidatorExtension for that class. A class that cannot be
 * found and a class of the wrong type are both reported as SAXParseException, with different
 * messages.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IModuleValidator;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class EntityValidatorParser implements IEntityParser {
    public static final String ELEMENT = "validator";
    public static final String CLASS_ATTR = "class";

    @SuppressWarnings({"ThrowInsideCatchBlockWhichIgnoresCaughtException"})
    public IEntityExtension parse(Element element) throws SAXParseException {
        // getAttribute returns "" rather than null for a missing attribute, so a missing class
        // attribute reaches Class.forName("") and is reported as a load failure.
        String clazz = element.getAttribute(CLASS_ATTR);
        if (clazz != null) {
            Class clz;
            try {
                clz = Class.forName(clazz);

                // verify it is of the right type
                if (!IModuleValidator.class.isAssignableFrom(clz)) {
                    // This exception is not a ClassNotFoundException, so it passes the catch below
                    // and leaves parse with its own message.
                    throw new SAXParseException("Expected validator of type IModuleValidator", null);
                }
            } catch (ClassNotFoundException e) {
                throw new SAXParseException("Unable to load validator '" + clazz + "'", null);
            }

            // The unchecked cast is backed by the isAssignableFrom check above.
            return new EntityValidatorExtension((Class<? extends IModuleValidator>) clz);
        }

        throw new SAXParseException("Expected 'validator' element with 'class' attribute", null);
    }
}
