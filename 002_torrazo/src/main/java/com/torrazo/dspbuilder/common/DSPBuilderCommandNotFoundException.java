package com.torrazo.dspbuilder.common;

/**
 * Exception that is thrown in case of a command that cannot be handled with the
 * standard classes
 */
public class DSPBuilderCommandNotFoundException extends DSPBuilderException {

	private static final long serialVersionUID = 32373807836565217L;

	/**
	 * Constructor using the command that could not be handled as message
	 * 
	 * @param command
	 */
	public DSPBuilderCommandNotFoundException(String command) {
		// The unhandled command text itself becomes the exception message.
		super(command);
	}

}
