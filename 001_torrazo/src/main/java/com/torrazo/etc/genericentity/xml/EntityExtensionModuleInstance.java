/*
 * Populates one module with the extensions of the provider it was given. Each class the provider
 * lists is paired with an extension object that the provider builds for that module.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

class EntityExtensionModuleInstance implements IEntityModuleInstanceExtension
{
	private IEntityExtensionProvider extensionProvider;
	
	public EntityExtensionModuleInstance(IEntityExtensionProvider extensionProvider)
	{
		this.extensionProvider = extensionProvider;
	}

	public void initModule(IMutableModule module) {
		// The provider is asked for its list on every call, so one instance can serve repeated
		// initModule calls on different modules.
		Class[] extClass = extensionProvider.getAvailableExtensions();
		for (Class eclass : extClass)
		{
			module.addExtension(eclass, extensionProvider.createModuleExtension(eclass, module));
		}
	}
}
