/*
 * Registers the repeated clockdomain, block and signal child elements. ModelDescriptor and
 * SystemDescriptor reuse them through the protected constructor, each under its own class and
 * element name.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SystemTypeDescriptor: the clock domains, blocks and signals of a system. */
public class SystemTypeDescriptor extends ComponentTypeDescriptor {

	public SystemTypeDescriptor() {
		this(SystemType.class, "systemType");
	}

	protected SystemTypeDescriptor(Class<?> javaClass, String xmlName) {
		super(javaClass, xmlName);
		// The accessors are typed on SystemType, so the same mappings serve Model and System
		// instances.
		final Class<SystemType> c = SystemType.class;
		elements(c, "clockdomain", Clockdomain.class, SystemType::getClockdomain, SystemType::addClockdomain);
		elements(c, "block", Block.class, SystemType::getBlock, SystemType::addBlock);
		elements(c, "signal", Signal.class, SystemType::getSignal, SystemType::addSignal);
	}
}
