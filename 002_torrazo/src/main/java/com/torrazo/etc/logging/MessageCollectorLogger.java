/*
 * An IMessageLogger that appends each received message to a list. getMessages returns that live
 * list, so later messages appear in it.
 */
package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every message it receives, in order.
 */
public class MessageCollectorLogger implements IMessageLogger
{
	private final List<IMessage> messages = new ArrayList<IMessage>();

	public void receiveMessage(IMessage m)
	{
		messages.add(m);
	}

	public List<IMessage> getMessages()
	{
		return messages;
	}
}
