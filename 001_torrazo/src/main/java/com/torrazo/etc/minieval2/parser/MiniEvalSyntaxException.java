package com.torrazo.etc.minieval2.parser;

/**
 * An expression breaks the grammar: an unknown character, a missing operand or bracket, tokens left over.
 */
public class MiniEvalSyntaxException extends MiniEvalParseException {

	public MiniEvalSyntaxException(String msg) {
		super(msg);
	}
}
