/*
 * Wraps another logger and forwards each non-null message whose level is at or after the
 * configured level in EMessageLevel's declaration order; other messages are dropped.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

class FilteredMessageLogger implements IMessageLogger
{
	private IMessageLogger base;
	
	private EMessageLevel level;
	
	public FilteredMessageLogger(IMessageLogger base, EMessageLevel level)
	{
		this.base = base;
		this.level = level;
	}

	
	public void receiveMessage(IMessage m)
	{
		if (m != null)
		{
			EMessageLevel mLevel = m.getLevel();
			
			// Null messages never reach this check.
			if (this.level.compareTo(mLevel) <= 0)
			{
				this.base.receiveMessage(m);
			}
		}
	}
}
