/*
 * Parameter description of type EDIT; the name, description, default value and pass-through and
 * hidden flags pass straight to ParameterDescription.
 */
package com.torrazo.dspbuilder.simulation.templates;

public class EditParameterDescription extends ParameterDescription {

    public EditParameterDescription(String name, String desc,
            String default_value, boolean passThrough, boolean hidden) {
        super(name, desc, default_value, ParameterType.EDIT, passThrough, hidden);
    }
}
