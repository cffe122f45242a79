/*
 * Passes bytes to a base stream line by line, dropping each line whose text, after trimming,
 * starts with one of the ignore prefixes. Bytes of a line are held in a buffer while they could
 * still match a prefix, then written out or discarded once the line's fate is known; each newline
 * resets the state. Carriage returns are always removed.
 */
package com.torrazo.dspbuilder.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class FilteredOutputStream extends OutputStream
{
	private OutputStream base;
	private List<String> ignorePrefixes;
	private StringBuffer line = new StringBuffer();
	private enum STATE
	{
		STILL_MATCHING,
		IGNORE_UNTIL_NEWLINE,
		WRITE_UNTIL_NEWLINE
	}	
	private STATE state = STATE.STILL_MATCHING;

	public FilteredOutputStream(final OutputStream base,
		               final List<String> ignorePrefixes)
	{
		this.base = base;
		this.ignorePrefixes = ignorePrefixes;
	}
	
	@Override
	public void flush() throws IOException
	{
		base.flush();
	}
	
	@Override
	public void close() throws IOException
	{
		super.close();
		if (state ==  STATE.STILL_MATCHING)
		{
			// Didn't get a newline: have to flush out the data 
			// we've been collecting
			for (int i = 0; i < line.length(); i++)
			{
				base.write(line.charAt(i));
			}
		}
		base.close();
	}
	
	@Override
	public void write (final int b) throws IOException
	{
		if (b == (int)'\r')
		{
			// Strip out windows-style line endings
			return;
		}
		if (b == (int)'\n')
		{
			switch (state)
			{
			case IGNORE_UNTIL_NEWLINE:
				// An ignored line's newline is dropped too, so no blank line is left behind.
				break; 
			case WRITE_UNTIL_NEWLINE:
				base.write(b);
				break;
			case STILL_MATCHING:
				for (int i = 0; i < line.length(); i++)
				{
					base.write(line.charAt(i));
				}
				base.write(b);
				base.flush();
				break;
			}
			line.setLength(0);
			state = STATE.STILL_MATCHING;
		}
		else
		{
			switch (state)
			{
			case IGNORE_UNTIL_NEWLINE:
				break;
			case STILL_MATCHING:
				line.append ((char)b);
				for (String prefix : ignorePrefixes)
				{
					// The line is trimmed, so leading spaces do not stop a match; while the text
					// so far could still grow into a prefix, buffering continues. With prefix
					// "Info:", "Inf" stays buffered, while "Infx" is written out and the rest of
					// the line passes straight through.
					final String cur = line.toString ().trim ();
					if (cur.startsWith (prefix))
					{
						state = STATE.IGNORE_UNTIL_NEWLINE;
						return;
					}
					else if (prefix.startsWith (cur))
					{
						return;
					}
				}
				// We now know not to ignore this line: flush the 
				// buffer
				for (int i = 0; i < line.length(); i++)
				{
					base.write(line.charAt(i));
				}
				state = STATE.WRITE_UNTIL_NEWLINE;
				break;
			case WRITE_UNTIL_NEWLINE:
				base.write(b);
			}
		}
	}
}
