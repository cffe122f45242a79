/*
 * Builds wire-type connection points: each call takes a new internal instance from
 * GenericWireElementClass, sets its bus type to "wire" and its start flag, and returns it as
 * mutable.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

public class WireToolBox implements IToolbox {
	private static String BUSTYPE = "wire";
	
	public IMutableConnectionPoint createConnectionPoint(boolean isStart)
	{
		IMutableGenericConnectionPoint connPoint = new GenericWireElementClass().newInternalInstance();
		
		connPoint.setType(BUSTYPE);
		connPoint.setIsStart(isStart);
		return (IMutableConnectionPoint)connPoint;
	}
}
