package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.PrintStream;

/**
 * A simplistic implementation that prints messages at or above the configured
 * level to a given stream.
 * @deprecated No longer supported
 */
@Deprecated
public class PrintStreamMessageLogger implements IMessageLogger {

    private PrintStream stream;
    /**
     * Default threshold. Levels compare by the declaration order of EMessageLevel.
     */
    private EMessageLevel level = EMessageLevel.Info;

    public PrintStreamMessageLogger(PrintStream stream) {
        this(stream, false);
    }

    public PrintStreamMessageLogger(PrintStream stream, boolean autoflush) {
        this.stream = stream;
    }

    public void setMessageLevel(EMessageLevel threshold){
        this.level = threshold;
    }

    public void receiveMessage(IMessage msg) {
        // Prints when the message level is at or after the threshold, and flushes each line so
        // output appears immediately.
        if (level.compareTo(msg.getLevel()) <= 0) {
            stream.println(msg.getLevel().toString() + ": " + msg.getProblemDescription());
            stream.flush();
        }
    }
}
