/*
 * Parses logging levels from the command line. Both a missing value and an unknown name become a
 * ParseException, instead of the null that the base parser returns.
 */
package com.torrazo.dspbuilder.app.main;

import com.torrazo.dspbuilder.util.logging.LogLevel;
import com.martiansoftware.jsap.ParseException;

public final class LogLevelStringParser extends EnumStringParser<LogLevel>
{
	private LogLevelStringParser()
	{
		super(LogLevel.class);
	}
	
	public static LogLevelStringParser getParser()
	{
		return new LogLevelStringParser();
	}
	
	public Object parse(String i_input) throws ParseException
	{
		// The check has to come before super.parse, because the base parser would call equals on a
		// null value.
		if(i_input == null)
		{
			throw new ParseException("No logging specified.");
		}
		
		Object level = super.parse(i_input);
		
		if(level == null)
		{
			throw new ParseException("The logging level \"" + i_input + "\" is not recognised.");
		}
		
		return level;
	}
}
