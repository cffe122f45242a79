package com.torrazo.dspbuilder.simulation.templates;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Walks only the element children of a node list, skipping text, comment and other node types.
 */
public class ElementWalker {
    private NodeList list;
    private int pos;

    public ElementWalker(NodeList nodelist) {
        list = nodelist;
        pos = 0;
    }

    public ElementWalker(Element parent) {
        if (parent == null) {
             throw new IllegalArgumentException("Created ElementWalker from null");
        }
        list = parent.getChildNodes();
        pos = 0;
    }

    /**
     * Returns the next element.  Throws exception if there isn't one.
     * @return the next element
     * @throws com.torrazo.dspbuilder.simulation.templates.ElementWalkerException
     */
    public Element getNextElement() throws ElementWalkerException {
        Element e = getNextElementOrNull();
        if (e == null) {
            throw new ElementWalkerException("Walked off the end of a list:(");
        }
        return e;
    }

    /**
     * Returns the next element or null if none left
     * @return the next element, or null
     */
    public Element getNextElementOrNull() {
        // pos ends past the last item, so every later call keeps returning null.
        while (pos < list.getLength()) {
            if (list.item(pos).getNodeType() == Element.ELEMENT_NODE) {
                return (Element) list.item(pos++);
            } else {
                pos++;
            }
        }
        return null;
    }
}
