/*
 * Maps element "ioFile" to IoFile, with the port name and file name as plain string attributes.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class IoFileDescriptor: element "ioFile". */
public class IoFileDescriptor extends ComponentGenDescriptor {

	public IoFileDescriptor() {
		super(IoFile.class, "ioFile");
		attribute(IoFile.class, "portname", String.class, IoFile::getPortname, IoFile::setPortname);
		attribute(IoFile.class, "filename", String.class, IoFile::getFilename, IoFile::setFilename);
	}
}
