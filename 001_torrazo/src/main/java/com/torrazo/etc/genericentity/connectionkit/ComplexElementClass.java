/*
 * Element class named complex that produces ComplexWire points, each fixed to the start or end
 * side chosen when the class was built and linked back to this class; it also records subtype,
 * current version and a description.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.version.Version;

public class ComplexElementClass extends ElementClassImpl<IMutableConnectionPoint>
{
	private boolean isStart;
	
	public ComplexElementClass(boolean isStart)
	{
		setName("complex");
		setDisplayName(getName());
		setSubtype(IMutableConnectionPoint.class);
		setVersion(Version.getCurrentVersion());
		setDescription("Complex Connection Point");
		this.isStart = isStart;
	}
	
	@Override
	public IMutableConnectionPoint newInstance() 
	{
		ComplexWire p = new ComplexWire(isStart);
		p.setElementClass(this);
		return p;
	}

}
