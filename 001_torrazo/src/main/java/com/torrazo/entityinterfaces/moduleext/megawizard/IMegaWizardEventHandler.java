package com.torrazo.entityinterfaces.moduleext.megawizard;

/**
 * Receives the events of a parameter editor.
 */
public interface IMegaWizardEventHandler {
	void processEvent(IMegaWizardEvent event);
}
