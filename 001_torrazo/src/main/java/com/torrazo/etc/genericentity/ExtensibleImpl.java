/*
 * Stores at most one extension object per Class key. addExtension replaces any earlier object for
 * that key, and getExtension returns null when none is stored.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableExtensible;

import java.util.HashMap;
import java.util.Map;

public class ExtensibleImpl implements IMutableExtensible {

	private Map<Class<?>, Object> extensions;

	public ExtensibleImpl() {
		extensions = new HashMap<Class<?>, Object>();
	}

	public <T> void addExtension(Class<T> extensionClass, T extensionInstance) {
		extensions.put(extensionClass, extensionInstance);		
	}
		
	public boolean hasExtension(Class extensionClass) {
		// True even when null was stored under the key.
		return extensions.containsKey(extensionClass);		
	}

	public <T> T getExtension(Class<T> extensionClass) {
		return extensionClass.cast(extensions.get(extensionClass));
	}

}
