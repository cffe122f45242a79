package com.torrazo.etc.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.PrintStreamMessageLogger;

import java.io.PrintStream;

public final class LoggerFactory
{
	public static IMessageLogger createStdErrorMessageLoggerInfoAndAbove()
	{
		return createMessageLogger(EMessageLevel.Info, System.err);
	}

	public static IMessageLogger createMessageLogger(EMessageLevel level, PrintStream printStream)
	{
		return new FilteredMessageLogger(new PrintStreamMessageLogger(printStream), level);
	}


	public static IMessageLogger createInfoAndAboveMessageLogger(PrintStream printStream)
	{
		return new FilteredMessageLogger(new PrintStreamMessageLogger(printStream), EMessageLevel.Info);
	}
	
	/**
	 * Create le pretty logger that spits standard out, for out and error messages down standard err. 
	 * 
	 * @return Fancy new message logger.
	 */
	public static IMessageLogger createStdOutErrPrettyLogger()
	{
		// Levels from Info up to, but not including, Error go to standard out. Error and above go
		// to standard err, and anything below Info is dropped.
		return new HighLowMessageLogger(EMessageLevel.Info, new PrintStreamMessageLogger(System.out), EMessageLevel.Error, new PrintStreamMessageLogger(System.err));
	}


	/**
	 * Create le pretty logger that spits standard out, for out and error messages down standard err. 
	 * 
	 * @return Fancy new message logger.
	 */
	public static IMessageLogger createStdOutErrPrettyLogger(EMessageLevel level)
	{
		// If level is Error or higher, nothing reaches standard out, because the Error split point
		// stays fixed whatever level is given.
		return new HighLowMessageLogger(level, new PrintStreamMessageLogger(System.out), EMessageLevel.Error, new PrintStreamMessageLogger(System.err));
	}

	public static MessageCollectorLogger createTestLogger()
	{
		return new MessageCollectorLogger();
	}
}
