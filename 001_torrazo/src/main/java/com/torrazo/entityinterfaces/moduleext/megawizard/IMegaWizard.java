package com.torrazo.entityinterfaces.moduleext.megawizard;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.Collection;

import javax.swing.JPanel;

/**
 * Module extension giving the parameter editor of a module.
 */
public interface IMegaWizard {

	/**
	 * The tool the editor is shown in.
	 */
	enum EToolContext {
		DSP_BUILDER
	}

	JPanel getMegaWizardRoot(IMessageLogger messageHandler, IMegaWizardEventHandler eventHandler);

	JPanel[] getMegaWizardSubPanels(IMessageLogger messageHandler, IMegaWizardEventHandler eventHandler);

	String getPreferences();

	void setPreferences(String xmlTxt);

	void setAllowedDeviceFamilies(Collection<IDeviceFamily> families);

	void setDeviceFamily(IDeviceFamily deviceFamily);

	void setToolContext(EToolContext context);
}
