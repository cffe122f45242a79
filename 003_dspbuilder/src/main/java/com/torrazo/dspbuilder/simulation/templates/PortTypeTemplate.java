/*
 * Holds a port type as three unevaluated expression texts, for the kind, left width and right
 * width, which createType resolves later.
 */
package com.torrazo.dspbuilder.simulation.templates;

public class PortTypeTemplate {

	private String type;
	private String bwl;
	private String bwr;
	
	public PortTypeTemplate(String type, String bwl, String bwr) {
		this.type = type;
		this.bwl = bwl;
		this.bwr = bwr;
	}

	public String getBwl() {
		return bwl;
	}

	public String getBwr() {
		return bwr;
	}

	public String getType() {
		return type;
	}
}
