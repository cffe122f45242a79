/*
 * Exposes an element's parameters as evaluator symbols, matching names without regard to case and
 * rendering Boolean parameters as "1" or "0".
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.Collection;

public class ElementSymbolTable implements IMiniEvalSymbolTable {

    public ElementSymbolTable(IElement el) {
        element = el;
    }
    public boolean contains(String symbol) {
        // The double cast adapts whatever collection getParameterDescriptors returns to a
        // collection of descriptors, without a compile-time type check.
        for (IParameterDescriptor descriptor : (Collection<IParameterDescriptor>) (Collection) element.getParameterDescriptors()) {
            if (descriptor.getName().equalsIgnoreCase(symbol)) {
                return true;
            }
        }
        return false;
    }

    public String get(String symbol) {
        for (IParameterDescriptor descriptor : (Collection<IParameterDescriptor>) (Collection) element.getParameterDescriptors()) {
            // Only a Boolean-typed parameter with a non-null value takes the "1"/"0" path;
            // everything else falls through to the element's own string form.
            if (descriptor.getName().equalsIgnoreCase(symbol) 
            		&& descriptor.getType().equals(Boolean.class)) {
                // The symbol is passed as the caller spelled it, not as the descriptor's name.
                Boolean v = element.getValue(symbol, Boolean.class);
                if (null != v) {
                    return v.booleanValue() ? "1" : "0";
                }
            }
        }
        return element.getValueString(symbol);
    }

    private IElement element;
}
