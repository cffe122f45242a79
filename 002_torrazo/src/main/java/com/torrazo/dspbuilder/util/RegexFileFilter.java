/*
 * Accepts a file only when the pattern matches its entire path string as given by toString, not
 * just the final name; a partial match is rejected.
 */
package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter
{
	private java.util.regex.Pattern p = null;

	public RegexFileFilter(Pattern p)
	{
		this.p = p;
	}

	/** Initialises the filter for the given pattern. */
	public RegexFileFilter(String pattern)
	{
		p = Pattern.compile(pattern);
	}
	
	public boolean accept(File f)
	{
		Matcher m = p.matcher(f.toString());
		return m.matches();
	}
}
