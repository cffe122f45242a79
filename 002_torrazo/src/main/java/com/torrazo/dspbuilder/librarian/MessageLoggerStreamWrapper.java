package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.MessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * An output stream that hands each line written to it to a message logger. Lines starting with
 * "Error" or "Warning" are logged at that level, the others as Info.
 */
public class MessageLoggerStreamWrapper extends OutputStream {

  private final IMessageLogger logger;
  private final ByteArrayOutputStream line = new ByteArrayOutputStream();

  public MessageLoggerStreamWrapper(final IMessageLogger logger) {
    this.logger = logger;
  }

  @Override
  public synchronized void write(final int b) {
    if (b == '\n') {
      logLine();
    } else if (b != '\r') {
      line.write(b);
    }
  }

  /**
   * Logs a pending unfinished line.
   */
  @Override
  public synchronized void flush() {
    if (line.size() > 0) {
      logLine();
    }
  }

  @Override
  public void close() {
    flush();
  }

  private void logLine() {
    String text = line.toString();
    line.reset();
    EMessageLevel level = text.startsWith("Error") ? EMessageLevel.Error : text.startsWith("Warning") ? EMessageLevel.Warning : EMessageLevel.Info;
    logger.receiveMessage(MessageFactory.createMessage(level, text, ""));
  }
}
