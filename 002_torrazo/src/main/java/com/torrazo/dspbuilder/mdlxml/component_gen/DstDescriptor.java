/*
 * Maps element "dst" to Dst, with the target block and port names as plain string attributes.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class DstDescriptor: element "dst". */
public class DstDescriptor extends ComponentGenDescriptor {

	public DstDescriptor() {
		super(Dst.class, "dst");
		attribute(Dst.class, "block", String.class, Dst::getBlock, Dst::setBlock);
		attribute(Dst.class, "port", String.class, Dst::getPort, Dst::setPort);
	}
}
