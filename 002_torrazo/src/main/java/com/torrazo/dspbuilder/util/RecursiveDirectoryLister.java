package com.torrazo.dspbuilder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecursiveDirectoryLister
{
	/**
	 * The default depth for traversing a directory tree.
	 */
	public static final int DEFAULT_DEPTH = 1000;

	/**
	 * Use this instead of an actual depth if you want to recursively list all
	 * levels.
	 */
	public static final int INF_DEPTH = -1;

	/**
	 * The default directory to list if no parent is specified.
	 */
	public static final String DEFAULT_DIR = ".";

	private int maxDepth = 1;
	private File parentDir = null;
	private FileFilter filter = null;

	/**
	 * Constructor for with a parent directory being listed.
	 */
	public RecursiveDirectoryLister(int maxDepth, File parentDir)
	{
		this(maxDepth, parentDir, null);
	}

	/**
	 * Constructor for when listing a sub-directory structure using default
	 * settings.
	 */
	public RecursiveDirectoryLister()
	{
		// Lists the current working directory down to DEFAULT_DEPTH levels.
		this(DEFAULT_DEPTH, new File(DEFAULT_DIR));
	}

	/**
	 * Constructor for with a parent directory being listed.
	 */
	public RecursiveDirectoryLister(int maxDepth, File parentDir, FileFilter filter)
	{
		setMaxDepth(maxDepth);
		setParentDir(parentDir);
		setFileFilter(filter);
	}

	/**
	 * Sets the depth to traverse.
	 */
	void setMaxDepth(int newDepth)
	{
		maxDepth = newDepth;
	}

	/**
	 * Set the parent directory for listing.
	 */
	void setParentDir(File newDir) throws NullPointerException,
	        IllegalArgumentException
	{
		if (newDir == null)
			throw new NullPointerException(
			    "The specified parent directory was null");

		// A path that is not an existing directory, whether a file or nothing at all, is replaced
		// by its parent. For example "a/b.txt" becomes "a", and a bare name with no parent is
		// rejected.
		if (newDir.isDirectory() == false)
		{
			// Drop the last component of the path to remove the filename if
			// necessary.
			newDir = newDir.getParentFile();
			if (newDir == null)
				throw new IllegalArgumentException(
				    "The parent directory specified is not valid");
		}
		parentDir = newDir;
	}

	/**
	 * @return the parent directory whose contents we are listing.
	 */
	File getParentDir()
	{
		return parentDir;
	}

	/** Sets the filename filter being used. */
	void setFileFilter(FileFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * This is a recursive method to return the contents of all subdirectories of
	 * an directory.
	 * 
	 * @param file
	 *            - the top level directory
	 * @param depth
	 *            - the recusion depth. Starts at 0
	 * @return The list of files found on (and in) the directory 'file'; null if
	 *         'file' is not a directory or the maximum depth is exceeded. Can
	 *         cause stack overflow errors if the recursion depth goes to deep.
	 */
	List<File> listDirContents(File file, int depth)
	{
		// listFiles gives null for a non-directory or an unreadable one, and that ends this
		// branch.
		File[] dirList = file.listFiles(filter);

		// maxDepth 0 returns only the top directory's entries, and maxDepth 1 adds their children.
		// A negative value such as INF_DEPTH removes the limit.
		if (((maxDepth >= 0) && (depth > maxDepth)) || (dirList == null))
		{
			return null;
		}

		// Sorting gives a stable pre-order listing. Each directory comes right before its own
		// contents.
		Arrays.sort(dirList);

		List<File> rc = new ArrayList<File>();

		for (File f : dirList)
		{
			rc.add(f);
			// The filter also applies to directories, so a filter that rejects a directory stops
			// descent into it.
			if (f.isDirectory() == true)
			{
				List<File> temp = listDirContents(f, depth + 1);
				if (temp != null)
					rc.addAll(temp);
			}
		}

		return rc;
	}

	/**
	 * The method that gets called to perform the directory tree walking. The
	 * base path used for the listing is the one given in the construtor.
	 * 
	 * Listing recursion is controlled by the maxDepth variable, which must be
	 * set with the constructor. Each directory is followed by its contents in
	 * the returned list.
	 */
	public List<File> listDirContents()
	{
		return listDirContents(parentDir, 0);
	}

}
