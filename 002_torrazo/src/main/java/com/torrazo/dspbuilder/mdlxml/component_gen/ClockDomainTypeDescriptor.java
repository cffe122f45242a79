/*
 * Tells Castor how a clock domain reads and writes as XML. Names, period, phase delay and reset
 * are plain string attributes, the reset type is an enumeration written by name, and the PLL port
 * is a single child element.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ResetType;

/** * Class ClockDomainTypeDescriptor: the fields of a clock domain; unset numbers are left out. */
public class ClockDomainTypeDescriptor extends ComponentGenDescriptor {

	/**
	 * This public form describes the type itself, while ClockdomainDescriptor uses the protected
	 * form to give the same fields to element "clockdomain".
	 */
	public ClockDomainTypeDescriptor() {
		this(ClockDomainType.class, "clockDomainType");
	}

	protected ClockDomainTypeDescriptor(Class<?> javaClass, String xmlName) {
		super(javaClass, xmlName);
		// The accessors are typed on ClockDomainType even when javaClass is a subclass, so they
		// serve Clockdomain objects too.
		final Class<ClockDomainType> c = ClockDomainType.class;
		attribute(c, "name", String.class, ClockDomainType::getName, ClockDomainType::setName);
		attribute(c, "clockName", String.class, ClockDomainType::getClockName, ClockDomainType::setClockName);
		// Optional values are handed over as null when their has-method reports them unset, so the
		// attribute is left out instead of being written as a primitive default. For example, an
		// unset resetLatency is omitted rather than written as 0.
		attribute(c, "export", Boolean.class, o -> o.hasExport() ? o.getExport() : null, ClockDomainType::setExport);
		attribute(c, "initialClockValue", Integer.class, o -> o.hasInitialClockValue() ? o.getInitialClockValue() : null,
				ClockDomainType::setInitialClockValue);
		attribute(c, "period", String.class, ClockDomainType::getPeriod, ClockDomainType::setPeriod);
		attribute(c, "phaseDelay", String.class, ClockDomainType::getPhaseDelay, ClockDomainType::setPhaseDelay);
		attribute(c, "resetLatency", Integer.class, o -> o.hasResetLatency() ? o.getResetLatency() : null,
				ClockDomainType::setResetLatency);
		attribute(c, "resetRegisterCascadeDepth", Integer.class,
				o -> o.hasResetRegisterCascadeDepth() ? o.getResetRegisterCascadeDepth() : null,
				ClockDomainType::setResetRegisterCascadeDepth);
		attribute(c, "simulationStartCycle", Integer.class, o -> o.hasSimulationStartCycle() ? o.getSimulationStartCycle() : null,
				ClockDomainType::setSimulationStartCycle);
		attribute(c, "reset", String.class, ClockDomainType::getReset, ClockDomainType::setReset);
		attribute(c, "resetType", ResetType.class, ClockDomainType::getResetType, ClockDomainType::setResetType);
		element(c, "pllPort", PllPort.class, ClockDomainType::getPllPort, ClockDomainType::setPllPort);
	}
}
