/*
 * Insertion-ordered map offering only get, put and containsKey; get returns null both for absent
 * keys and for keys mapped to null.
 */
package com.torrazo.dspbuilder.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SafeMap<K,V> {
	private Map<K,V> basemap = new LinkedHashMap<K, V>();
	public SafeMap(){
	}
	public V get(K key){
		return basemap.get(key);
	}
	public V put(K key,V value){
		V old = basemap.put(key, value);
		return old;
	}
	public boolean containsKey(K key){
		return basemap.containsKey(key);
	}
}
