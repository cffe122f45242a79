/*
 * Binds XMLParser to one fixed resource path; LibraryTemplate.load reads library documents through
 * it.
 */
package com.torrazo.dspbuilder.simulation.templates;

public class LibraryTemplateParser extends XMLParser {

	private static final String SCHEMA_PATH = "com.torrazo.dspbuilder.blockset.Library";


	public LibraryTemplateParser() {
		super(SCHEMA_PATH);
	}

}
