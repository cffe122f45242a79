package com.torrazo.dspbuilder.util;

import java.io.File;
import java.util.regex.Pattern;

/**
 * An extension to the RegexFileFilter that accepts all sub-directories.
 * Only plain files are matched against the pattern.
 * 
 */
public class PlainFileOnlyRegexFileFilter extends RegexFileFilter
{

	public PlainFileOnlyRegexFileFilter(Pattern p)
	{
		super(p);
	}

	public PlainFileOnlyRegexFileFilter(String pattern)
	{
		super(pattern);
	}

	public boolean accept(File f)
	{
		// Directories always pass so that a recursive listing can descend into them. Only other
		// entries are tested against the pattern.
		boolean rc = true;
		if (!f.isDirectory())
			rc = super.accept(f);
		return rc;
	}

}
