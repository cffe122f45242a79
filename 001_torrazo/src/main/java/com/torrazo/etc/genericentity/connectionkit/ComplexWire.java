/*
 * Connection point of type complex whose start side is fannable; its validate accepts any port
 * layout and returns true without logging.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ConnectionPoints.GenericWire;

class ComplexWire extends GenericWire implements IMutableConnectionPoint {

	public ComplexWire(boolean isStart)
	{
		setIsStart(isStart);
		setFannable(isStart);
		setType("complex");
	}

	
	private enum expectedRoles {
		imag,
		real
	}
	
	
	@Override
	public boolean validate(IMessageLogger logger)
	{
		return true;
	}
}
