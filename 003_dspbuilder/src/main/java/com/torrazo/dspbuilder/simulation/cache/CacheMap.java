/*
 * Maps each module stub to its decorated cache name and to the source-file timestamps recorded
 * when that name was issued. It also keeps a set of every name added so that new names can avoid
 * collisions. A lookup whose timestamps no longer match the files removes that entry and throws
 * StaleCacheException carrying the old name.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

class CacheMap {

	private Map<ModuleStub, Pair<String, CachedDateStamps>> nameMap;
	/**
	 * Names are never removed from this set, even when an entry is evicted as stale, so a stale
	 * name stays reserved.
	 */
	private Set<String> usedNames;

	public CacheMap() {
		nameMap = new HashMap<ModuleStub, Pair<String, CachedDateStamps>>();
		usedNames = new TreeSet<String>();
	}

	/**
	 * Returns null for an unknown stub; a stale entry is removed before the exception is thrown,
	 * so the next lookup returns null.
	 */
	public String getDecoratedName(ModuleStub stub) throws StaleCacheException {

		Pair<String, CachedDateStamps> p = nameMap.get(stub);

		if (p == null)
			return null;

		if (p.getSecond().isStillValid() == false) {

			nameMap.remove(stub);
			throw new StaleCacheException(p.getFirst());
		}
		return p.getFirst();
	}

	public boolean containsName(String name) {
		return usedNames.contains(name);
	}

	void addToCache(IModule module, String cacheName)
			throws EntityNotFoundException {
		addToCache(ModuleStub.createFromIModule(null, module, null), cacheName,
				CachedDateStamps.createCachedDateStamps(module));

	}

	void addToCache(ModuleStub iModuleStub, String cacheName,
			CachedDateStamps dateStamps) {
		nameMap.put(iModuleStub, new Pair<String, CachedDateStamps>(cacheName,
				dateStamps));
		usedNames.add(cacheName);

	}

	Set<Entry<ModuleStub, Pair<String, CachedDateStamps>>> entrySet() {
		return nameMap.entrySet();

	}

}
