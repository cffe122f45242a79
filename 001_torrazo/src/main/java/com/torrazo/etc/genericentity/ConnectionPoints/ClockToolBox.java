/*
 * Builds clock-type connection points: each call makes a fresh internal instance from
 * GenericWireElementClass, tags it with the bus type "clock" and marks it as a start or end point.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ExtensibleImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableGenericConnectionPoint;

public class ClockToolBox extends ExtensibleImpl implements IToolbox {
	private static String BUSTYPE = "clock";
	
	public IMutableConnectionPoint createConnectionPoint(boolean isStart)
	{
		IMutableGenericConnectionPoint connPoint = new GenericWireElementClass().newInternalInstance();
		
		connPoint.setType(BUSTYPE);
		connPoint.setIsStart(isStart);
		return (IMutableConnectionPoint)connPoint;
	}
}
