/*
 * Routes each non-null message to one of two loggers by its level. A message at or after the
 * higher level goes to the higher logger; otherwise, one at or after the lower level goes to the
 * lower logger. A message below both levels, or a null one, is dropped.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Message logger will pass information out to a lower and higher
 * logger using different levels as a switching parameter.  
 */
class HighLowMessageLogger implements IMessageLogger
{
	private EMessageLevel lowerLevel;
	
	private IMessageLogger lowerLogger;
	

	private EMessageLevel higherLevel;
	
	private IMessageLogger higerLogger;

	
	public HighLowMessageLogger(EMessageLevel lowerLevel, IMessageLogger lowerLogger, EMessageLevel higherLevel, IMessageLogger higerLogger)
	{
		this.lowerLevel = lowerLevel;
		this.lowerLogger = lowerLogger;
		
		this.higherLevel = higherLevel;
		this.higerLogger = higerLogger;
	}

	
	@Override
	public void receiveMessage(IMessage message)
	{
		if (message != null)
		{
			EMessageLevel msglvl = message.getLevel();
			
			
			// The higher level is checked first, so a message meeting both thresholds reaches only
			// the higher logger, never both.
			if (msglvl.compareTo(this.higherLevel) >= 0)
			{
				this.higerLogger.receiveMessage(message);
			}
			else if (msglvl.compareTo(this.lowerLevel) >= 0)
			{
				this.lowerLogger.receiveMessage(message);
			}
		}
	}
}
