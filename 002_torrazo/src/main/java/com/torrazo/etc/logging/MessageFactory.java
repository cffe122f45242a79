package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * Message Factory
 * 
 */
public class MessageFactory
{
	/**
	 * Only the static factories create messages, so this class is never instantiated.
	 */
	private MessageFactory()
	{
	}

	public static IMessage createErrorMessage(String problem, String suggestion)
	{
		return createMessage(EMessageLevel.Error, problem, suggestion);
	}

	public static IMessage createWarningMessage(String problem, String suggestion)
	{
		return createMessage(EMessageLevel.Warning, problem, suggestion);
	}

	public static IMessage createMessage(EMessageLevel level, String problem, String suggestion)
	{
		// Defaults are id Other, no source object, an empty object name, and the current time as
		// the stamp.
		return createMessage(level, EMessageID.Other, null, "", problem, suggestion, System.currentTimeMillis());
	}

	/**
	* create a message.
	*
	* @param level Message level
	* @param id Message id
	* @param object Object creating the message
	* @param objectName name of object
	* @param problem problem Description
	* @param suggestion Suggestion
	* @param stamp Time log was made
	* @return constructed message
	*/
	public static IMessage createMessage(final EMessageLevel level, final EMessageID id, final Object object,
		final String objectName, final String problem, final String suggestion, final long stamp)
	{
		// Each call returns a new object that hands back the arguments exactly as passed, with no
		// null checks. Equality is identity, since equals is not overridden.
		return new IMessage()
		{
			@Override
			public EMessageLevel getLevel()
			{
				return level;
			}

			@Override
			public EMessageID getMessageID()
			{
				return id;
			}

			@Override
			public Object getObject()
			{
				return object;
			}

			@Override
			public String getObjectName()
			{
				return objectName;
			}

			@Override
			public String getProblemDescription()
			{
				return problem;
			}

			@Override
			public String getSuggestion()
			{
				return suggestion;
			}

			@Override
			public long getTimestamp()
			{
				return stamp;
			}
		};
	}
}
