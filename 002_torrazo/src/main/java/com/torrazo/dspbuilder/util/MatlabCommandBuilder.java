/*
 * Builds a command string from a function name and an ordered list of argument strings, added
 * either raw or quoted. getFullCommand joins them as "f(a,b);", or "f;" with no arguments.
 */
package com.torrazo.dspbuilder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatlabCommandBuilder
{
	private String function;
	private List<String> args = new ArrayList<String>();
	
	public MatlabCommandBuilder(String function)
	{
		this.function = function;
	}
	
	public MatlabCommandBuilder (final String function,
						 		 final String ... args)
	{
		this(function);
		for (String arg : args)
			this.args.add(arg);
	}

	public void addArgument(final String arg)
	{
		this.args.add(arg);
	}
	
	public void addArguments(final String ... args)
	{
		for (String arg : args)
			addArgument(arg);
	}

	public void addQuotedArgument(final String arg)
	{
		// Wraps the text in single quotes and doubles each quote inside, so it's becomes 'it''s'.
		this.args.add("\'"+arg.replace("\'", "\'\'")+"\'");
	}
	
	public void addQuotedArguments(final String ... args)
	{
		for (String arg : args)
			addQuotedArgument(arg);
	}

	public String getFullCommand()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append(function);
		if (!args.isEmpty())
		{
			builder.append("(");
			final Iterator<String> iter = args.iterator();
			while (iter.hasNext())
			{
				final String arg = iter.next();
				builder.append(arg);
				if (iter.hasNext())
				{
					//Not last item
					builder.append(",");
				}
			}
			builder.append(")"); 
		}
		builder.append(";"); //So that we don't see matlab output
		return builder.toString();
	}
	
	@Override
	public String toString()
	{
		return getFullCommand();
	}
}
