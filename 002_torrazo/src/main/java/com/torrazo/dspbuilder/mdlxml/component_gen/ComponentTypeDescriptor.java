/*
 * Registers with Castor the attributes and repeated child elements that all block types share, and
 * binds each one to ComponentType's accessors.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;

/** * Class ComponentTypeDescriptor: the fields every block type shares. */
public class ComponentTypeDescriptor extends ComponentGenDescriptor {

	public ComponentTypeDescriptor() {
		this(ComponentType.class, "componentType");
	}

	/**
	 * Subclass descriptors pass their own class and element name here, get these fields first and
	 * then add their own.
	 */
	protected ComponentTypeDescriptor(Class<?> javaClass, String xmlName) {
		super(javaClass, xmlName);
		final Class<ComponentType> c = ComponentType.class;
		attribute(c, "name", String.class, ComponentType::getName, ComponentType::setName);
		attribute(c, "fullName", String.class, ComponentType::getFullName, ComponentType::setFullName);
		attribute(c, "subtype", String.class, ComponentType::getSubtype, ComponentType::setSubtype);
		attribute(c, "description", String.class, ComponentType::getDescription, ComponentType::setDescription);
		// Boolean.TYPE matches the primitive getter, so an absent attribute leaves the field
		// false.
		attribute(c, "synthesizable", Boolean.TYPE, ComponentType::getSynthesizable, ComponentType::setSynthesizable);
		attribute(c, "type", ComponentSpecializationType.class, ComponentType::getType, ComponentType::setType);
		// Each generic, connectionPoint and annotation child is passed to its add method as it is
		// read, and writing goes through the array getters.
		elements(c, "generic", Generic.class, ComponentType::getGeneric, ComponentType::addGeneric);
		elements(c, "connectionPoint", ConnectionPoint.class, ComponentType::getConnectionPoint, ComponentType::addConnectionPoint);
		elements(c, "annotation", Annotation.class, ComponentType::getAnnotation, ComponentType::addAnnotation);
	}
}
