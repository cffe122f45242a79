/*
 * Clock-and-reset connection point whose validation checks each port: roles must be clk or reset
 * and appear at most once each, and each port must be one bit wide, of STD_LOGIC type and facing
 * the direction implied by whether this is a start point.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ConnectionPoints.GenericWire;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

class ClockAndResetConnectionPoint extends GenericWire implements IMutableConnectionPoint {

	/**
	 * The direction every port must have: Output for a start point, Input for an end point.
	 */
	private IPort.Direction dir;
	
	public ClockAndResetConnectionPoint(boolean isStart) {

		dir = isStart?IPort.Direction.Output : IPort.Direction.Input;
		setFannable(isStart);
		setIsStart(isStart);
		setType("clock");
	}
	
	enum expectedRoles {
		clk,
		reset
	}
	
	@Override
	public boolean validate(IMessageLogger logger)
	{
		boolean isValid = true;
		Collection<IPort> ports = getPorts();
		
		Set<expectedRoles> portsFound = EnumSet.noneOf(expectedRoles.class);
		for(IPort p : ports)
		{
			try
			{
				// valueOf throws IllegalArgumentException for any role that is not exactly clk or
				// reset (the match is case-sensitive), and the catch below turns that into an
				// error message.
				expectedRoles roleFound = expectedRoles.valueOf(p.getRole());
				switch(roleFound)
				{
					case clk:
					case reset:
						// EnumSet.add returns false when the role was already seen, so a second
						// clk port is reported; checks go on, so one port can log several errors.
						if(!portsFound.add(roleFound))
						{
							isValid = false;
							logger.receiveMessage(createValidationErrorMessage("Duplicate port with role " + p.getRole()));
						}
						if(p.getWidth() != 1)
						{
							isValid = false;
							logger.receiveMessage(createValidationErrorMessage("Expected width of 1 for port " + p.getName()));
						}
						if(!p.getDirection().equals(dir))
						{
							isValid = false;
							logger.receiveMessage(createValidationErrorMessage("Invalid port direction for " + p.getName()));
						}
						if(!p.getVhdlType().equals(IPort.VhdlType.STD_LOGIC))
						{
							isValid = false;
							logger.receiveMessage(createValidationErrorMessage("Expected STD_LOGIC port for " + p.getName()));
						}
						break;
				}
			}
			catch (IllegalArgumentException e)
			{
				isValid = false;
				logger.receiveMessage(createValidationErrorMessage("Invalid Role (" + p.getRole() + ") for " + p.getName()));
			}
			
		}
		
		return isValid;
	}
}
