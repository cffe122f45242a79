/*
 * Implements the mutable message with plain fields: each setter overwrites its field and each
 * getter returns it, so a filled message can go to IMessageLogger.receiveMessage.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

/**
 * A message filled in field by field. It is stamped with the time it was made, and its ID is
 * Other until set.
 */
public class MessageImpl implements IMutableMessage {

	/**
	 * Null until setLevel is called, so getLevel returns null for a message sent without one.
	 */
	private EMessageLevel level;
	private EMessageID messageID = EMessageID.Other;
	/**
	 * Set independently of objectName; neither setter fills in the other.
	 */
	private Object object;
	private String objectName;
	private String problemDescription;
	private String suggestion;
	/**
	 * Taken when the message is constructed and never changed, as no setter exists; a message
	 * built early and sent later keeps its construction time.
	 */
	private long timestamp = System.currentTimeMillis();

	public void setLevel(EMessageLevel level) {
		this.level = level;
	}

	public EMessageLevel getLevel() {
		return level;
	}

	public void setMessageID(EMessageID id) {
		this.messageID = id;
	}

	public EMessageID getMessageID() {
		return messageID;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}

	public String getProblemDescription() {
		return problemDescription;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
