package com.torrazo.dspbuilder.evaluator;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for block templates and MATLAB scripts.
 */
public final class Util {
	private static final Pattern PLACEHOLDER = Pattern.compile("%([^%]+)%");

	private Util() {
	}

	/**
	 * Replaces each %expression% in text by the expression's value, e.g. "d%n+1%" with n = 2
	 * gives "d3".
	 */
	public static String interpolate(String text, IMiniEval evaluator, IMiniEvalSymbolTable symbols) throws MiniEvalException {
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(evaluator.evaluate(m.group(1), symbols)));
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A complete MATLAB string literal holding s: quoted, with its quotes doubled.
	 */
	public static String makeSafeMatlabString(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
