/*
 * Binds a src element's block and port attributes to the Src bean that names a signal's origin.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SrcDescriptor: element "src". */
public class SrcDescriptor extends ComponentGenDescriptor {

	public SrcDescriptor() {
		super(Src.class, "src");
		attribute(Src.class, "block", String.class, Src::getBlock, Src::setBlock);
		attribute(Src.class, "port", String.class, Src::getPort, Src::setPort);
	}
}
