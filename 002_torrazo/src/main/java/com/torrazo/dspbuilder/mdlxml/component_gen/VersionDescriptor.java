/*
 * Binds a version element's four attributes to Version. Numbers, longstring and shortstring are
 * plain strings, and date is typed as Castor's Date rather than a string.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class VersionDescriptor: element "version". */
public class VersionDescriptor extends ComponentGenDescriptor {

	public VersionDescriptor() {
		super(Version.class, "version");
		attribute(Version.class, "numbers", String.class, Version::getNumbers, Version::setNumbers);
		attribute(Version.class, "longstring", String.class, Version::getLongstring, Version::setLongstring);
		attribute(Version.class, "shortstring", String.class, Version::getShortstring, Version::setShortstring);
		attribute(Version.class, "date", org.exolab.castor.types.Date.class, Version::getDate, Version::setDate);
	}
}
