package com.torrazo.entityinterfaces.message;

/**
 * A message about a problem or progress, sent to an {@link IMessageLogger}.
 */
public interface IMessage {

	EMessageLevel getLevel();

	EMessageID getMessageID();

	/**
	 * @return the object the message is about, or null
	 */
	Object getObject();

	String getObjectName();

	String getProblemDescription();

	String getSuggestion();

	/**
	 * @return when the message was made, in milliseconds
	 */
	long getTimestamp();
}
