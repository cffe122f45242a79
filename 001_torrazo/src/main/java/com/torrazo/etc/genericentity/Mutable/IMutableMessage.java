package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/**
 * A message whose fields are set one by one before it is sent to a logger.
 */
public interface IMutableMessage extends IMessage {

	void setLevel(EMessageLevel level);

	void setMessageID(EMessageID id);

	/**
	 * Sets the object the message is about.
	 */
	void setObject(Object object);

	void setObjectName(String objectName);

	void setProblemDescription(String problemDescription);

	void setSuggestion(String suggestion);
}
