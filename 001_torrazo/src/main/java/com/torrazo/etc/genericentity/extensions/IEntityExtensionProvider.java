package com.torrazo.etc.genericentity.extensions;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * Named by the provider-class attribute of an entity's module-extension element; needs a public
 * no-argument constructor. Gives each module its own instances of the extensions it offers.
 */
public interface IEntityExtensionProvider
{
	/** @return the extension classes every module of the entity gets */
	Class[] getAvailableExtensions();

	/** @return the extension of the given class for the module, or null if it is not offered */
	<T> T createModuleExtension(Class<T> clazz, IMutableModule module);
}
