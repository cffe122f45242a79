package com.torrazo.dspbuilder.evaluator;

import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Argument checks and errors shared by the functions of the expression libraries.
 */
public final class LibraryUtils {
	private LibraryUtils() {
	}

	public static void checkArgs(String function, int count, List<String> parameters) throws MiniEvalException {
		if (parameters.size() != count)
			throw createError("Function '" + function + "' takes " + count + " parameter(s)", parameters);
	}

	public static void checkArgs(String function, int min, int max, List<String> parameters) throws MiniEvalException {
		if (parameters.size() < min || parameters.size() > max)
			throw createError("Function '" + function + "' takes " + min + " to " + max + " parameters", parameters);
	}

	/**
	 * An error whose message names the arguments the function was given.
	 */
	public static MiniEvalException createError(String message, List<String> parameters) {
		return new MiniEvalException(message + ", given " + parameters.size() + " parameter(s) " + parameters);
	}
}
