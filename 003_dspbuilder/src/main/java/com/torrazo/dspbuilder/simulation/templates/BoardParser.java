/*
 * XMLParser bound to the schema path com.torrazo.dspbuilder.blockset.Board.
 */
package com.torrazo.dspbuilder.simulation.templates;

public class BoardParser extends XMLParser {

	private static final String SCHEMA_PATH = "com.torrazo.dspbuilder.blockset.Board";

	public BoardParser() {
		super(SCHEMA_PATH);
	}

}
