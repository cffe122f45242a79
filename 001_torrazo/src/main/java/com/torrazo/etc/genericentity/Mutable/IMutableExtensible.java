package com.torrazo.etc.genericentity.Mutable;

/**
 * An object that extensions can be added to.
 */
public interface IMutableExtensible {

	/**
	 * Registers an extension instance under the given class, replacing an earlier one.
	 */
	<T> void addExtension(Class<T> extensionClass, T extensionInstance);
}
