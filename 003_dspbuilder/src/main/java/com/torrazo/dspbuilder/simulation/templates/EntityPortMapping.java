/*
 * Holds how one Simulink port name maps to an entity port name, with its direction and whether it
 * expands into a numbered family of ports.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.entityinterfaces.IPort;

public class EntityPortMapping {
	private String simulinkname;
	private String entityname;
	private String implicit;
	private IPort.Direction dir;
	private boolean iterable;
	private boolean alpha;
	
	EntityPortMapping(String simulinkname, String entityname, String implicit, IPort.Direction dir, boolean iterable, boolean alpha) {
		super();
		this.simulinkname = simulinkname;
		this.entityname = entityname;
		this.implicit = implicit;
		this.dir = dir;
		this.iterable = iterable;
		this.alpha = alpha;
	}

	public String getSimulinkName() {
		return simulinkname;
	}

	/**
	 * Iterable mappings append the suffix from IterablePortDescriptionTemplate.portSuffix, e.g.
	 * entity name din, index 2, not alpha, gives din2; non-iterable mappings ignore the index.
	 */
	public String getEntityName(int index) {
		String result;
		if (isIterable()) {
			result= entityname + IterablePortDescriptionTemplate.portSuffix(index,isAlpha());
		} else {
			result =entityname;
		}
		return result;
	}

	public String getImplicit() {
		return implicit;
	}

	public IPort.Direction getDirection() {
		return dir;
	}

	public boolean isIterable() {
		return iterable;
	}
	public boolean isAlpha() {
		return alpha;
	}
	
}
