/*
 * Checks MiniEvalImpl against a symbol table whose only symbol is w = "64": it covers arithmetic,
 * functions, the ternary, string joining with '.', boolean tests, errors thrown as
 * MiniEvalException, and libraries whose functions come before the built-in ones.
 */
package com.torrazo.etc.minieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.etc.minieval.symboltable.SimpleSymbolTable;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MiniEvalImplTest {

	private final IMiniEvalSymbolTable symbols = new SimpleSymbolTable(Collections.singletonMap("w", "64"));

	@Test
	public void evaluatesParameterExpressions() throws MiniEvalException {
		MiniEvalImpl eval = new MiniEvalImpl();
		// Traced with w = 64: LOG2CEIL(64) is 6, 6 - 3 is 3, and POWER(2, 3) is 8.
		assertEquals("8", eval.evaluate("POWER(2,(LOG2CEIL(w)-3))", symbols));
		assertEquals("x", eval.evaluate("w < 100 ? \"x\" : \"y\"", symbols));
		assertEquals("s3", eval.evaluate("\"s\" . 3", symbols));
		assertEquals("64", eval.evaluate("max(w, 8)", symbols));
		// a minus negates the next operand only
		assertEquals("1", eval.evaluate("-2+3", symbols));
		assertTrue(eval.evaluateBoolean("w == 64 & STARTSWITH(\"abc\", \"ab\")", symbols));
	}

	@Test
	public void reportsUnknownSymbolFunctionAndLeftovers() {
		// In turn: an unknown symbol, an unknown function, two operands with no operator, an
		// unclosed bracket and division by zero; each one must throw.
		for (String expr : new String[] { "v + 1", "NOSUCH(1)", "1 2", "(1", "w/0" }) {
			try {
				new MiniEvalImpl().evaluate(expr, symbols);
				fail(expr);
			} catch (MiniEvalException expected) {
			}
		}
	}

	@Test
	public void libraryFunctionComesBeforeBuiltin() throws MiniEvalException {
		// The library knows MAX only, so while it is added MAX(1, 2) gives "lib" and MIN is left
		// to the built-in.
		IMiniEvalLibrary lib = name -> name.equals("MAX") ? (IMiniEval e, List<String> args) -> "lib" : null;
		MiniEvalImpl eval = new MiniEvalImpl();
		eval.addLibrary(lib);
		assertEquals("lib", eval.evaluate("MAX(1, 2)", symbols));
		eval.removeLibrary(lib);
		assertEquals("2", eval.evaluate("MAX(1, 2)", symbols));
		// The built-in MIN(1, 2) is 1, so the comparison with 2 is false.
		assertFalse(eval.evaluateBoolean("MIN(1, 2) == 2", symbols));
	}
}
