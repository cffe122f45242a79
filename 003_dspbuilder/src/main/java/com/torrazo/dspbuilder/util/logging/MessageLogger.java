/*
 * Prints each received message's problem description to standard output behind a fixed tag.
 */
package com.torrazo.dspbuilder.util.logging;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

public class MessageLogger implements IMessageLogger {
	@Deprecated
	public static void debug(String str, Object obj) {
		// obj must not be null, since its toString result follows the colon.
		System.err.println(str + " : " + obj.toString());
	}

	@Override
	public void receiveMessage(IMessage message) {
		System.out.println("SigCom LOG:" + message.getProblemDescription());
	}
}
