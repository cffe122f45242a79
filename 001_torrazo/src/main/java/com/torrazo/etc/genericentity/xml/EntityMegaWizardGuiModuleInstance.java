package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.gui.IEntityGuiProvider;

/**
 * Gives each module the parameter editor that a new instance of the provider class makes for it.
 * If the provider cannot be built, the module gets no editor and the failure is printed.
 */
class EntityMegaWizardGuiModuleInstance implements IEntityModuleInstanceExtension
{
	private Class guiProviderClass;

	public EntityMegaWizardGuiModuleInstance(Class guiProviderClass)
	{
		this.guiProviderClass = guiProviderClass;
	}

	@Override
	public void initModule(IMutableModule module)
	{
		try {
			IEntityGuiProvider provider = (IEntityGuiProvider) guiProviderClass.newInstance();
			module.addExtension(IMegaWizard.class, provider.createMegaWizardGUI(module));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
