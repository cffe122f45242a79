package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval.MiniEvalException;

/**
 * An expression could not be parsed.
 */
public class MiniEvalParseException extends MiniEvalException {

	public MiniEvalParseException(String msg) {
		super(msg);
	}
}
