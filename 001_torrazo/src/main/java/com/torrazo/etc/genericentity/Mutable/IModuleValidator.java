package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * A check that an element runs when it is validated.
 */
public interface IModuleValidator {

	/**
	 * Binds the validator to the module it checks.
	 */
	void init(IMutableModule module);

	/**
	 * @return true if the element is valid; problems are sent to the logger
	 */
	boolean validate(IMutableElement element, IMessageLogger logger);
}
