/*
 * Derives a cache-file base name for a ModuleStub from a CacheNameDecorator tied to the cache
 * directory, and builds names and files in that directory from it plus a caller-given extension.
 * The name is fixed once in the constructor. If the decorator reports a stale cache, the matching
 * files are deleted and the name is requested once more.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.dspbuilder.common.EntityNotFoundException;

import java.io.File;
import java.io.FilenameFilter;

public class UniqueEntityID
{

	private File cacheDir;
	private String uniqueName;
	
	public UniqueEntityID(File cacheDir, ModuleStub entity)
		throws
		EntityNotFoundException
	{
		this.cacheDir = cacheDir;
		// Computed once here, so every later getUniqueName and getUniqueFile call uses the same
		// base.
		this.uniqueName = this.generateUniqueIDInternal(entity);
	}
	
	private String generateUniqueIDInternal(ModuleStub entity)
		throws
		EntityNotFoundException
	{
	    String uniqueName = null;

	    CacheNameDecorator decorator = CacheNameDecorator.getEntityIdentifier(cacheDir);
	    
	    try
	    {
	    	uniqueName = decorator.getDecoratedName(entity);
	    }
	    catch (StaleCacheException e)
	    {
	    	// On a stale cache, files whose names start with the reported stale name are deleted
	    	// before the decorated name is requested once more. A second stale report is raised
	    	// as an error.
	    	clearStaleFiles(e.getStaleName());
	    	try
	    	{
	    		uniqueName = decorator.getDecoratedName(entity);
	    	}
	    	catch (StaleCacheException e1)
	    	{
	    		throw new IllegalStateException("Cache still stale after clearing stale files", e1);
	    	}
	    }

	    
	    return uniqueName;
	}
	

	public File getUniqueFile(String extension)
	{
		
		return new File(this.cacheDir, getUniqueName(extension));
	}
	

	public String getUniqueName(String extension)
	{
		// The extension is appended as given, so the caller supplies any dot: base "fir_3" with
		// ".vhd" gives "fir_3.vhd".
		return uniqueName + extension;
	}

	private void clearStaleFiles(final String staleName)
	{
		File[] files = cacheDir.listFiles(new FilenameFilter()
		{

			public boolean accept(File dir, String name)
			{

				// This is a prefix match, so a stale name "abc" also removes "abc.vhd" and
				// "abcd.tcl".
				return name.startsWith(staleName);
			}
		});
		for(File file : files)
		{
			file.delete();
		}
		
	}
}
