package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.version.Version;

/**
 * Element class of generic wire points, whose bus type and end the caller sets.
 */
public class GenericWireElementClass extends ElementClassImpl<IMutableConnectionPoint> {

	public GenericWireElementClass() {
		setName("generic_wire");
		setDisplayName(getName());
		setSubtype(IMutableConnectionPoint.class);
		setVersion(Version.getCurrentVersion());
		setDescription("Generic connection point");
	}

	@Override
	public IMutableConnectionPoint newInstance() {
		return newInternalInstance();
	}

	/**
	 * A new point linked back to this class.
	 */
	public GenericWire newInternalInstance() {
		GenericWire p = new GenericWire();
		p.setElementClass(this);
		return p;
	}
}
