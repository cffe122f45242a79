package com.torrazo.etc.genericentity.gui;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;

/**
 * Named by the provider_class attribute of an entity's megawizard_gui element; needs a public
 * no-argument constructor.
 */
public interface IEntityGuiProvider
{
	/** @return the parameter editor of the given module */
	IMegaWizard createMegaWizardGUI(IModule module);
}
