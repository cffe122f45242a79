/*
 * Builds IMessage values for the user: createMessage wraps a level, a problem text and a
 * suggestion in a local implementation, and each other method formats a fixed English text and
 * passes it there with a set level. Every message made here reports EMessageID.Other and carries
 * no related object or object name.
 */
package com.torrazo.dspbuilder.messages;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.IOException;

/**
 * Convenience methods for creating common messages.
 *
 */
public final class ErrorMessages
{
	private ErrorMessages() {}
	
	public static IMessage createMessage(final EMessageLevel level,
			final String problemDescription,
			final String suggestion)
	{
		// A method-local class, so no code outside createMessage can construct it; its fields are
		// set once in the constructor and have no setters.
		class MessageImpl implements IMessage
		{
			private EMessageLevel level;
			private String problemDescription;
			private String suggestion;
			private long timestamp;
			
			public MessageImpl(EMessageLevel level,
					String problemDescription,
					String suggestion)
			{
				this.level = level;
				this.problemDescription = problemDescription;
				this.suggestion = suggestion;
				// Milliseconds since the epoch, taken when the message is built, not when it is
				// shown.
				timestamp = System.currentTimeMillis();
			}
			
			public EMessageLevel getLevel() { return level; }
			public EMessageID getMessageID() { return EMessageID.Other; }
			public Object getObject() { return null; }
			public String getObjectName() { return null; }
			public String getProblemDescription() { return problemDescription; }
			public String getSuggestion() { return suggestion; }
			public long getTimestamp() { return timestamp; }
		}

		return new MessageImpl(level, problemDescription, suggestion);
	}

	public static IMessage progressMessage(String problemDescription)
	{
		// Progress messages carry an empty suggestion rather than null.
		return createMessage(EMessageLevel.Progress, problemDescription, "");
	}
	
	public static IMessage errorIOException(IOException exception,
			String action)
	{
		return errorIOException(exception, action, "");
	}

	public static IMessage errorIOException(IOException exception,
			                                String action,
			                                String suggestion)
	{
		// For example, action "saving the model" and an exception message "disk full" give "An
		// IOException occurred while saving the model: disk full"; a null exception message is
		// printed as "null" by String.format.
		String format = "An IOException occurred while %s: %s";
		String problemDescription =
			String.format(format, action, exception.getMessage());

		return createMessage(EMessageLevel.Error,
				problemDescription,
				suggestion);
	}
	
	public static IMessage errorAssertion(String description)
	{
		return createMessage(EMessageLevel.Error, description, ""); 
	}

	public static IMessage errorCantWriteFile(String fileName)
	{
		String description = String.format("Cannot write to file %s",
			fileName);
		String suggestion = "Ensure the file is not write protected";

		return createMessage(EMessageLevel.Error, description, suggestion);
	}

	public static IMessage errorInterrupted(String action)
	{
		String description = String.format("%s was interrupted.",
			action);

		// The suggestion here is null, not the empty string the other helpers use, so readers of
		// getSuggestion must accept both.
		return createMessage(EMessageLevel.Error, description, null);
	}
	
	public static IMessage warningRemovingInvalidPropertiesFile(String pdProperties)
	{
		String format = "Deleted invalid properties file %s";
		String description = String.format(format, pdProperties);
		String suggestion = "";
		
		return createMessage(EMessageLevel.Warning, description, suggestion);
	}
	
	public static IMessage errorCannotFindQuartus(String action)
	{
		String format = "Cannot find quartus while %s";
		String description = String.format(format, action);
		String suggestion = "Is DSP Builder installed correctly?";
		
		return createMessage(EMessageLevel.Error, description, suggestion);
	}
}
