package com.torrazo.entityinterfaces.message;

/**
 * Receives the messages of an operation.
 */
public interface IMessageLogger {

	void receiveMessage(IMessage message);
}
