/*
 * Describes element "interfaceBlock" with the library block descriptor's fields, plus the isStart
 * flag and each ioFile child, which is passed to addIoFile.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class InterfaceBlockDescriptor: element "interfaceBlock". */
public class InterfaceBlockDescriptor extends LibraryBlockDescriptor {

	public InterfaceBlockDescriptor() {
		super(InterfaceBlock.class, "interfaceBlock");
		attribute(InterfaceBlock.class, "isStart", Boolean.TYPE, InterfaceBlock::getIsStart, InterfaceBlock::setIsStart);
		elements(InterfaceBlock.class, "ioFile", IoFile.class, InterfaceBlock::getIoFile, InterfaceBlock::addIoFile);
	}
}
