/*
 * Checkbox parameter whose convert maps the string "on" to 1 and any other string to 0,
 * case-sensitively, so "ON" gives 0; values that are not strings go to the ParameterDescription
 * conversion.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.MaskInitialisationException;

public class CheckBoxParameterDescription extends ParameterDescription {

    public CheckBoxParameterDescription(String name, String desc,
            String default_value, boolean passThrough, boolean hidden) {
        super(name, desc, default_value, ParameterType.CHECKBOX, passThrough,
                hidden);
    }

    @Override
    public Object convert(Object arg)
            throws MaskInitialisationException {
        if (arg instanceof String) {
            return ((String) arg).equals("on") ? 1 : 0;
        } else {
            return super.convert(arg);
        }
    }
}
