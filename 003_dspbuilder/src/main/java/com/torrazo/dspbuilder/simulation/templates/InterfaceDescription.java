/*
 * Describes an interface pin by its role, display name and direction.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.ExtendedDirection;

public class InterfaceDescription {
	private ExtendedDirection dir;
	private String displayname;
	private String role;
	
	public InterfaceDescription(String role, String displayname,
			ExtendedDirection direction) {
		super();
		this.role = role;
		this.displayname = displayname;
		this.dir = direction;
	}

	public InterfaceDescription(String role,
			ExtendedDirection direction) {
		super();
		this.role = role;
		this.dir = direction;
		this.displayname = null;
	}
	
	public ExtendedDirection getDir() {
		return dir;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getRole() {
		return role;
	}

	/**
	 * True only when a display name was given; the two-argument constructor stores null, so those
	 * descriptions are never drawn, while an empty name still counts as given.
	 */
	public boolean needsDrawing() {
		return displayname!=null;
	}
	
}
