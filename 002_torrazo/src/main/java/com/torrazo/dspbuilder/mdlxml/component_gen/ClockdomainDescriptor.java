/*
 * Describes element "clockdomain" using the clock domain fields its superclass registers.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class ClockdomainDescriptor: element "clockdomain". */
public class ClockdomainDescriptor extends ClockDomainTypeDescriptor {

	public ClockdomainDescriptor() {
		super(Clockdomain.class, "clockdomain");
	}
}
