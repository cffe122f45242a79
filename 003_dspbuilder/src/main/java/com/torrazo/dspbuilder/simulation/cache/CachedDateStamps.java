/*
 * Records the last-modified time of each source file of a module's element class, so the cache can
 * later tell whether any of those files has changed.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class CachedDateStamps {

	public static CachedDateStamps createCachedDateStamps(IModule newInstance) {
		List<Pair<File, Long>> times = new ArrayList<Pair<File, Long>>();

		Collection<File> files = getAllSourceFiles(newInstance);

		for (File f : files)
			times.add(new Pair<File, Long>(f, getTimeStamp(f)));

		return new CachedDateStamps(times);
	}

	/**
	 * The given list is stored as is, without being copied.
	 */
	public CachedDateStamps(List<Pair<File, Long>> timestamps) {
		this.timestamps = timestamps;

	}

	private List<Pair<File, Long>> timestamps;

	private static Collection<File> getAllSourceFiles(IModule newInstance) {

		return newInstance.getElementClass().getSourceFiles();

	}

	private static Long getTimeStamp(File f) {
		Long timeStamp = Long.valueOf(0); // Deliberately out of date
		if (f.exists())
			timeStamp = f.lastModified();

		return timeStamp;
	}

	/**
	 * Any single mismatch, whether the file is newer or older, makes the entry invalid, and an
	 * empty list is always valid. For example, a file stamped 1000 that now reads 1005 returns
	 * false.
	 */
	public boolean isStillValid() {
		for (Pair<File, Long> p : timestamps) {
			if (p.getFirst().lastModified() != p.getSecond().longValue())
				return false;
		}
		return true;
	}

	List<Pair<File, Long>> getTimeStamps() {
		return timestamps;
	}
}
