/*
 * Element class that builds ClockAndResetConnectionPoint instances for the start or end side fixed
 * at construction and links each back to this class; unlike ClockAndResetElementClass, it adds no
 * parameters.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ElementClassImpl;

public class ResetElementClass extends ElementClassImpl<IMutableConnectionPoint> {

	private boolean isStart;

	public ResetElementClass(boolean isStart)
	{
		this.isStart = isStart;
		this.setName("wire");
		this.setDisplayName(getName());
	}
	
	@Override
	public IMutableConnectionPoint newInstance() {
		ClockAndResetConnectionPoint p = new ClockAndResetConnectionPoint(isStart);
		p.setElementClass(this);
		return p;
	}
}
