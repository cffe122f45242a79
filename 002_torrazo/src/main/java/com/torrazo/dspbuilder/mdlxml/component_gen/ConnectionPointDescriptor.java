/*
 * Maps element "connectionPoint" to ConnectionPoint with every field as an attribute. Direction,
 * implicit and dataType come from the types package, so they are written and read by name.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ImplicitType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;

/** * Class ConnectionPointDescriptor: element "connectionPoint". */
public class ConnectionPointDescriptor extends ComponentGenDescriptor {

	public ConnectionPointDescriptor() {
		super(ConnectionPoint.class, "connectionPoint");
		attribute(ConnectionPoint.class, "name", String.class, ConnectionPoint::getName, ConnectionPoint::setName);
		// Integer.TYPE matches the int accessors, and an absent attribute leaves the field at 0.
		// The same holds for bwl and bwr.
		attribute(ConnectionPoint.class, "index", Integer.TYPE, ConnectionPoint::getIndex, ConnectionPoint::setIndex);
		attribute(ConnectionPoint.class, "direction", PortDirection.class, ConnectionPoint::getDirection, ConnectionPoint::setDirection);
		attribute(ConnectionPoint.class, "bwl", Integer.TYPE, ConnectionPoint::getBwl, ConnectionPoint::setBwl);
		attribute(ConnectionPoint.class, "bwr", Integer.TYPE, ConnectionPoint::getBwr, ConnectionPoint::setBwr);
		attribute(ConnectionPoint.class, "implicit", ImplicitType.class, ConnectionPoint::getImplicit, ConnectionPoint::setImplicit);
		attribute(ConnectionPoint.class, "dataType", PortType.class, ConnectionPoint::getDataType, ConnectionPoint::setDataType);
		attribute(ConnectionPoint.class, "clockdomain", String.class, ConnectionPoint::getClockdomain, ConnectionPoint::setClockdomain);
		attribute(ConnectionPoint.class, "type", String.class, ConnectionPoint::getType, ConnectionPoint::setType);
	}
}
