/*
 * Base connection point for wire-like kits: it registers itself as its own IMutableConnectionPoint
 * extension, allows fan-out only from start points, and gives subclasses a helper that builds
 * error-level validation messages naming this point.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.etc.genericentity.ConnectionPointImpl;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

public class GenericWire extends ConnectionPointImpl implements IMutableConnectionPoint {
	
	public GenericWire()
	{
		// Registering this object under IMutableConnectionPoint lets getExtension lookups for that
		// interface return the wire itself.
		addExtension(IMutableConnectionPoint.class, this);
	}
	
	@Override
	public boolean isFannable()
	{
		return isStart();
	}
	
	protected IMessage createValidationErrorMessage(String problemDescription)
	{
		IMutableMessage msg = new MessageImpl();
		msg.setLevel(EMessageLevel.Error);
		msg.setProblemDescription(problemDescription);
		msg.setSuggestion("Check the design file");
		msg.setObject(this);
		msg.setObjectName(getName());
		msg.setMessageID(EMessageID.ValidationRelated);
		return msg;
	}
}
