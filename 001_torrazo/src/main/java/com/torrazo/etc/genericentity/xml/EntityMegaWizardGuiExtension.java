/*
 * Element-class and module hooks for a MegaWizard GUI provider. The class level only advertises
 * IMegaWizard as an extension class. Each module instance gets its own
 * EntityMegaWizardGuiModuleInstance, built from the stored provider class.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

class EntityMegaWizardGuiExtension implements IEntityExtension
{
	/**
	 * Holds the provider class loaded by EntityMegaWizardGuiParser, which has checked that it
	 * implements IEntityGuiProvider.
	 */
	Class guiProviderClass;
	
	public EntityMegaWizardGuiExtension(Class guiProviderClass) 
	{
		this.guiProviderClass = guiProviderClass;
	}
	
	/**
	  * {@inheritDoc}
	  */
	public void initElementClass(IMutableElementClass<IModule> imec) 
	{		
		imec.addExtensionClass(IMegaWizard.class);
	}
	
	/**
	  * {@inheritDoc}
	  */
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		// A new instance is made on each call, so modules do not share one.
		return new EntityMegaWizardGuiModuleInstance(guiProviderClass);
	}
}
