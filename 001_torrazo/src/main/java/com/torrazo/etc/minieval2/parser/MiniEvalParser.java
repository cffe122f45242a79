package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;

import java.io.IOException;

/**
 * Parses a MiniEval expression into its dataflow graph.
 */
public class MiniEvalParser {

	/**
	 * @return the edge carrying the expression's value
	 * @throws MiniEvalSyntaxException if the expression breaks the grammar
	 */
	public IMiniDfgEdge parse(String expression) throws MiniEvalParseException, IOException {
		try {
			return new MiniParser(new MiniLexer(expression)).parse();
		} catch (MiniEvalParseException e) {
			throw e;
		} catch (MiniEvalException e) {
			// The parser reports grammar errors as plain MiniEvalExceptions.
			throw new MiniEvalSyntaxException(e.getMessage() + " in '" + expression + "'");
		}
	}
}
