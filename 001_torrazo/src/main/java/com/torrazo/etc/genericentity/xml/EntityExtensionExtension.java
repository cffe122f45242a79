/*
 * Adapts an extension provider class into the two hooks the entity loader calls. At element-class
 * setup it registers each extension class the provider advertises. For each module instance it
 * hands a fresh provider to EntityExtensionModuleInstance. Every hook creates its own provider
 * through the no-argument constructor, so no provider state is shared between them.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;

class EntityExtensionExtension implements IEntityExtension
{
	private Class extensionProviderClass;
	
	public EntityExtensionExtension(Class extensionProviderClass)
	{
		this.extensionProviderClass = extensionProviderClass;
	}
	
	/**
	 * Any failure while creating the provider or listing its extensions is printed and swallowed.
	 * Extension classes registered before the failure stay on the element class.
	 */
	public void initElementClass(IMutableElementClass<IModule> imec)
	{
		try {
			IEntityExtensionProvider provider = (IEntityExtensionProvider)extensionProviderClass.newInstance();
			Class[] extClass = provider.getAvailableExtensions();
			for (Class eclass : extClass) {
				imec.addExtensionClass(eclass);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Returns null when the provider cannot be instantiated. The error is printed, not thrown.
	 */
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		try {
			IEntityExtensionProvider provider = (IEntityExtensionProvider)extensionProviderClass.newInstance();
			return new EntityExtensionModuleInstance(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
