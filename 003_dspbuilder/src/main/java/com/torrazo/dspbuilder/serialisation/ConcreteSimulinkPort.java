/*
 * Port that carries its own clock name, type and role. The implicit marker starts null and is set
 * later through setImplicit, and the role can also be replaced after construction.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IPort;

public class ConcreteSimulinkPort extends SimulinkPort {
	private String clock;
	private ISimulinkPort.IMPLICIT implicit;
	private DSPBuilderType type;
	private String role;

	public ConcreteSimulinkPort(AbstractBlock parent, String name, int index,
			String clock, IPort.Direction direction, DSPBuilderType type, String role) {
		super(parent, name, index, direction);
		// null here means no implicit kind has been assigned yet.
		implicit = null;
		this.clock = clock;
		this.type = type;
		this.role = role;
	}

	public String getClock() {
		return clock;
	}

	@Override
	public ISimulinkPort.IMPLICIT getImplicit() {
		return implicit;
	}

	public void setImplicit(ISimulinkPort.IMPLICIT value) {
		implicit = value;
	}

	public DSPBuilderType getSimulinkType() {
		return type;
	}

	public String getRole() {
		return role;
	}
	
	public void setRole(String role){
		this.role = role;
	}

}
