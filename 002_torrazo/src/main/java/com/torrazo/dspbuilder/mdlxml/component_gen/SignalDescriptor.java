/*
 * Maps a signal element onto Signal: name and type as string attributes, src and dst as nested
 * elements read and written through Signal's accessors.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SignalDescriptor: element "signal". */
public class SignalDescriptor extends ComponentGenDescriptor {

	public SignalDescriptor() {
		super(Signal.class, "signal");
		attribute(Signal.class, "name", String.class, Signal::getName, Signal::setName);
		attribute(Signal.class, "type", String.class, Signal::getType, Signal::setType);
		element(Signal.class, "src", Src.class, Signal::getSrc, Signal::setSrc);
		element(Signal.class, "dst", Dst.class, Signal::getDst, Signal::setDst);
	}
}
