package com.torrazo.entityinterfaces.moduleext.megawizard;

/**
 * Event that a parameter editor sends when the user finishes or cancels it.
 */
public interface IMegaWizardEvent {

	enum EState {
		Finished, Canceled
	}

	EState getState();
}
