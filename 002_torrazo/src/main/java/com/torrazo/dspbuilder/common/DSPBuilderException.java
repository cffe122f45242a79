package com.torrazo.dspbuilder.common;

/**
 * Root class for all exceptions thrown by DSP Builder. Defines that there
 * should be a way to obtain a more detailed description to show to the end-user
 */
public class DSPBuilderException extends Exception {
	/**
	 * Fixed serial version; changing it makes previously serialized exceptions of every subclass
	 * unreadable.
	 */
	private static final long serialVersionUID = 200601311622L;

	/** Constructor */
	public DSPBuilderException() {
		super();
	}

	/**
	 * Constructor with a custom message
	 * 
	 * @param message
	 *            A custom message describing this exception
	 */
	public DSPBuilderException(String message) {
		super(message);
	}

	/**
	 * Constructor with custom message and an underlying Throwable
	 * 
	 * @param message
	 *            A custom message describing this exception
	 * @param cause
	 *            The <code>Throwable</code> that caused this exception
	 */
	public DSPBuilderException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with with an underlying Throwable without a custom message
	 * 
	 * @param cause
	 *            The <code>Throwable</code> that caused this exception
	 */
	public DSPBuilderException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns the title to be used in an error message
	 * 
	 * @return The title of an error message
	 */
	public String getErrorTitle() {
		// Shared default title; subclasses override this to give a more specific heading.
		return "DSPBuilder error";
	}
}
