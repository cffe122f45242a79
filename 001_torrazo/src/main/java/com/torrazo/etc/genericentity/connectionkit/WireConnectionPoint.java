/*
 * Plain wire connection point: validation requires exactly one port, whose role must be wire and
 * whose direction must be Output on a start point or Input on an end point.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ConnectionPoints.GenericWire;

import java.util.Collection;

class WireConnectionPoint extends GenericWire implements IMutableConnectionPoint {

	private static final String ROLE = "wire";
	
	public WireConnectionPoint(boolean isStart) {

		setIsStart(isStart);
		setFannable(isStart);
		setType("wire");
	}
	
	@Override
	public boolean validate(IMessageLogger logger)
	{
		boolean isValid = true;
		Collection<IPort> ports = getPorts();
		
		// Zero or two ports stop here with a single message, because the role and direction checks
		// below assume exactly one port.
		if(ports.size() != 1)
		{
			// fail fast on this sort of error
			logger.receiveMessage(createValidationErrorMessage("Expected exactly one port of role " + ROLE));
			return false;
		}
		
		IPort p = ports.iterator().next();
			
		// Role and direction are checked separately, so one wrong port can log two errors in a
		// single pass.
		if(!p.getRole().equals(ROLE))
		{
			logger.receiveMessage(createValidationErrorMessage("Incorrect role specified for port " + p.getName() + " expected " + ROLE));
			isValid = false;
		}
		
		if(!p.getDirection().equals(isStart()?IPort.Direction.Output:IPort.Direction.Input))
		{
			logger.receiveMessage(createValidationErrorMessage("Incorrect direction specified for port " + p.getName()));
			isValid = false;
		}
		
		return isValid;
	}
}
