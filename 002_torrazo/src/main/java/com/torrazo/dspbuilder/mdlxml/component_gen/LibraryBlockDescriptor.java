/*
 * Maps the libraryBlock element onto LibraryBlock, adding the entityName string attribute to the
 * mappings the ComponentTypeDescriptor base registers.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class LibraryBlockDescriptor: element "libraryBlock". */
public class LibraryBlockDescriptor extends ComponentTypeDescriptor {

	public LibraryBlockDescriptor() {
		this(LibraryBlock.class, "libraryBlock");
	}

	/**
	 * Subclasses can reuse the entityName mapping under their own Java class and element name.
	 */
	protected LibraryBlockDescriptor(Class<?> javaClass, String xmlName) {
		super(javaClass, xmlName);
		attribute(LibraryBlock.class, "entityName", String.class, LibraryBlock::getEntityName, LibraryBlock::setEntityName);
	}
}
