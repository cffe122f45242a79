/*
 * Element class named wire that creates WireConnectionPoint instances for the side fixed at
 * construction, sets each one's element class to itself, and records subtype, current version and
 * a description.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.version.Version;

class WireElementClass extends ElementClassImpl<IMutableConnectionPoint>{

	private boolean isStart;
	
	public WireElementClass(boolean isStart)
	{
		setName("wire");
		setDisplayName(getName());
		setSubtype(IMutableConnectionPoint.class);
		setVersion(Version.getCurrentVersion());
		setDescription("Wire connection point");
		this.isStart = isStart;
	}
	
	@Override
	public IMutableConnectionPoint newInstance() {
		WireConnectionPoint p = new WireConnectionPoint(isStart);
		
		p.setElementClass(this);
		return p;
	}

}
