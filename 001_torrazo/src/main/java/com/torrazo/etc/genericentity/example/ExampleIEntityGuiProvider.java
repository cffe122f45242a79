package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.etc.genericentity.gui.IEntityGuiProvider;

import java.util.Collection;

import javax.swing.JPanel;

public class ExampleIEntityGuiProvider implements IEntityGuiProvider, IMegaWizard
{
	/**
	 * @see com.torrazo.etc.genericentity.gui.IEntityGuiProvider#createMegaWizardGUI(com.torrazo.entityinterfaces.IModule)
	 */
	@Override
	public IMegaWizard createMegaWizardGUI(IModule module)
	{
		return this; //we don't have any other gui to feed back for non-existing wizard provider
	}

	
	/**
	 * @see com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard#getMegaWizardRoot(com.torrazo.entityinterfaces.message.IMessageLogger, com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler)
	 */
	@Override
	public JPanel getMegaWizardRoot(IMessageLogger messageHandler,
			IMegaWizardEventHandler eventHandler)
	{
		//don't have an edit dialog in this example
		return null;
	}

	/**
	 * @see com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard#getMegaWizardSubPanels(com.torrazo.entityinterfaces.message.IMessageLogger, com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler)
	 */
	@Override
	public JPanel[] getMegaWizardSubPanels(IMessageLogger messageHandler,
			IMegaWizardEventHandler eventHandler)
	{
		//don't have any panels
		return null;
	}

	@Override
	public String getPreferences()
	{
		return null;
	}

	@Override
	public void setPreferences(String xmlTxt)
	{
	}

	/* (non-Javadoc)
	 * @see com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard#setAllowedDeviceFamilies(java.util.Collection)
	 */
	@Override
	public void setAllowedDeviceFamilies(Collection<IDeviceFamily> families)
	{
		//not applicable for example
	}

	/* (non-Javadoc)
	 * @see com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard#setDeviceFamily(com.torrazo.entityinterfaces.moduleext.IDeviceFamily)
	 */
	@Override
	public void setDeviceFamily(IDeviceFamily df)
	{
		//not applicable for example
	}
	
	/* (non-Javadoc)
	 * @see com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard#setToolContext(com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard.EToolContext)
	 */
	@Override
	public void setToolContext(IMegaWizard.EToolContext em)
	{
		//not applicable for example
	}
}
