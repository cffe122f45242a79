/*
 * Runs the same kinds of expressions through minieval2: MiniEval2Factory gives an evaluator,
 * MiniEvalExpression.create parses the text, and the result is read back as a string. Broken
 * syntax must throw MiniEvalSyntaxException, while unknown names and bad arithmetic must throw
 * MiniEvalException with the offending text in the message.
 */
package com.torrazo.etc.minieval2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.parser.MiniEvalSyntaxException;
import com.torrazo.etc.minieval2.symboltable.MiniEvalStringSymbolTable;

import java.util.Collections;

import org.junit.Test;

public class MiniEvalExpressionTest {

	private final IMiniEval2SymbolTable symbols = new MiniEvalStringSymbolTable(Collections.singletonMap("w", "64"));

	private String eval(String expr) throws MiniEvalException {
		// Each call builds a new evaluator and parses the text again, so no state carries over
		// between calls.
		return MiniEval2Factory.createMiniEval().evaluate(MiniEvalExpression.create(expr), symbols).getStringValue();
	}

	@Test
	public void evaluatesParameterExpressions() throws MiniEvalException {
		assertEquals("8", eval("POWER(2,(LOG2CEIL(w)-3))"));
		assertEquals("x", eval("w < 100 ? \"x\" : \"y\""));
		assertEquals("s3", eval("\"s\" . 3"));
		assertEquals("64", eval("max(w, 8)"));
		// Traced: -2 + 3 is 1, 1 == 1 gives 1, and 1 & 3 gives 1.
		assertEquals("1", eval("-2 + 3 == 1 & 3"));
		// comparisons group from the left: (3 > 2) > 1
		assertEquals("0", eval("3 > 2 > 1"));
		assertEquals("1.5", eval("1.5"));
		// only the chosen branch is evaluated
		assertEquals("2", eval("1 ? 2 : NOSUCH(w)"));
	}

	@Test
	public void reportsSyntaxErrors() throws MiniEvalException {
		// A single '=' is not an operator here, and "\"open" leaves a string unclosed.
		for (String expr : new String[] { "1 +", "(1", "1 2", "w = 1", "\"open" }) {
			try {
				eval(expr);
				fail(expr);
			} catch (MiniEvalSyntaxException expected) {
			}
		}
	}

	@Test
	public void reportsUnknownSymbolAndFunction() {
		// Each pair holds an expression and the text its error message must contain; for the zero
		// modulus that text is the whole expression.
		for (String[] c : new String[][] { { "v + 1", "v" }, { "NOSUCH(1)", "NOSUCH" }, { "w % 0", "w % 0" } }) {
			try {
				eval(c[0]);
				fail(c[0]);
			} catch (MiniEvalException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains(c[1]));
			}
		}
	}
}
