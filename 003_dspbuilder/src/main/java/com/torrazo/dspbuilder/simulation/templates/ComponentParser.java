/*
 * XMLParser bound to the schema path com.torrazo.dspbuilder.blockset.Component.
 */
package com.torrazo.dspbuilder.simulation.templates;

public class ComponentParser extends XMLParser {
    private static final String SCHEMA_PATH = "com.torrazo.dspbuilder.blockset.Component";

    public ComponentParser() {
        super(SCHEMA_PATH);
    }
}
