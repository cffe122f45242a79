/*
 * Hands out a stable, unique decorated name for each parameterised module. There is one instance
 * per absolute cache directory, shared through a static map. Construction loads that directory's
 * .sim_cache.xml, and if reading fails for any reason it starts empty and deletes every plain file
 * in the directory. getDecoratedName returns the cached name or builds a new one from the element
 * class name plus a seeded random suffix, then rewrites the whole XML file.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class CacheNameDecorator {
	private static final int NINE = 9;
	private CacheMap nameMap;

	private File cacheDirectory;
	private static Map<String, CacheNameDecorator> existing = new HashMap<String, CacheNameDecorator>();
	static final int UNIQUE_ID_LENGTH = 8;

	static CacheNameDecorator getEntityIdentifier(File cacheDirectory) {
		if (!cacheDirectory.exists())
			cacheDirectory.mkdirs();

		String absoluteCacheDirectory = cacheDirectory.getAbsolutePath();

		CacheNameDecorator ei = existing.get(absoluteCacheDirectory);

		if (ei == null) {
			ei = new CacheNameDecorator(cacheDirectory);
			existing.put(absoluteCacheDirectory, ei);

		}
		return ei;
	}

	static void testClearCacheMap() {
		existing.clear();
	}

	static File cacheName(File cacheDirectory) {
		return new File(cacheDirectory, ".sim_cache.xml");
	}

	CacheNameDecorator(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
		readXMLCache();
	}

	public String getDecoratedName(ModuleStub iModuleStub)
			throws StaleCacheException, EntityNotFoundException {
		String decoratedName = nameMap.getDecoratedName(iModuleStub);

		if (decoratedName == null) {

			IModule iModule = iModuleStub.getIModule();

			String elementClassName = iModule.getElementClass().getName();

			// The clock seeds the suffix, and on a clash the seed steps up by one until an unused
			// name appears.
			long seed = System.currentTimeMillis();

			decoratedName = elementClassName + getRandomDecorationString(seed);

			while (nameMap.containsName(decoratedName)) {
				seed = seed + 1;
				decoratedName = elementClassName
						+ getRandomDecorationString(seed);
			}

			nameMap.addToCache(iModule, decoratedName);
		}

		// The file is rewritten even when the name came straight from the cache.
		writeXMLCache();
		return decoratedName;
	}

	private void writeXMLCache() {

		// write the XML cache file
		File xmlFile = cacheName(cacheDirectory);

		try {
			CacheEntryXML.writeXML(xmlFile, nameMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void readXMLCache() {
		File xmlFile = cacheName(cacheDirectory);

		try {
			nameMap = CacheEntryXML.readXML(xmlFile);
		} catch (Exception e) {
			// Any read failure, such as a missing file, a version mismatch or a bad element,
			// discards the cache and the directory's plain files.
			clearCache();
		}
	}

	private void clearCache() {
		nameMap = new CacheMap();

		for (File f : cacheDirectory.listFiles()) {
			if (f.isFile())
				f.delete();
		}
	}

	/**
	 * Produces "_GN" followed by eight digits. Each digit comes from nextInt(9), so only 0 to 8
	 * occur, and the same seed always yields the same suffix.
	 */
	static String getRandomDecorationString(long seed) {
		StringBuilder sb = new StringBuilder();

		sb.append("_GN");

		Random r = new Random(seed);

		for (int i = 0; i < UNIQUE_ID_LENGTH; i++) {
			Integer val = r.nextInt(NINE);
			sb.append(Integer.valueOf(val).toString());
		}
		return sb.toString();
	}
}
