/*
 * Evaluates parsed expressions against a symbol table from the caller, resolving function names
 * through an ordered list of libraries that begins with one built-in library shared by all
 * instances. Each evaluate call wraps the symbol table in a fresh inner context. The evaluator
 * asks that context for variables and, through the outer instance, for functions, so library
 * changes affect later evaluations.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.evaluator.Evaluator;
import com.torrazo.etc.minieval2.evaluator.IEvaluationContext;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.minieval2.functions.IMiniEvalSimpleFunction;
import com.torrazo.etc.minieval2.functions.MiniEvalBuiltinLibrary;

import java.util.LinkedList;
import java.util.List;

public class MiniEvalImpl implements IMiniEval2 {

	MiniEvalImpl() {
	    this.eval = Evaluator.create();         // Get an evaluator
	    this.addLibrary(builtIns);              // Add the built-in functions
	}

	@Override
	public MiniEvalValue evaluate(MiniEvalExpression expr, IMiniEval2SymbolTable symboltable) throws MiniEvalException {
		Context context = new Context(symboltable);
        // Parsing happens before the try, so parse errors propagate as they are, and only an
        // ArithmeticException is rewrapped with the expression text.
        IMiniDfgEdge expressionGraph = expr.parse();
        try {
            return eval.evaluate(expressionGraph, context);
        } catch (ArithmeticException e) {
            throw new MiniEvalException("Arithmetic exception " + e.getMessage() + " in expression " + expr.getExpressionString());
        }
	}

	public void addLibrary(IMiniEval2Library lib) {
		libraries.add(lib);
	}
	
	public void removeLibrary(IMiniEval2Library lib) {
		// List.remove drops only the first matching entry.
		libraries.remove(lib);
	}

	/**
	 * Get a function implementation from any library we know about
	 * @param name
	 * @return
	 */
	public IMiniEvalSimpleFunction getFunction(String name) {
		// Libraries are searched in the order they were added; the first non-null answer wins, a
		// library that throws is skipped, and null means no library knows the name.
		for (IMiniEval2Library lib : libraries) {
			try {
				IMiniEvalSimpleFunction f = lib.getFunction(name);
				if (null != f) return f;
			} catch (MiniEvalException ex) {
				ex.fillInStackTrace();
			}
		}
		return null;
	}
	
	/*
	 * Local class to represent the evaluation context
	 */
	private class Context implements IEvaluationContext {
		/**
		 * Construct a context around a symboltable
		 * @param symboltable
		 */
		Context(IMiniEval2SymbolTable symboltable) {
			this.symbolTable = symboltable;
		}
		/**
		 * Delegate the function request to the main
		 * implementation
		 */
		@Override
		public IMiniEvalSimpleFunction getFunction(String symbol) {
			return MiniEvalImpl.this.getFunction(symbol);
		}

		@Override
		public boolean contains(String symbol) {
			// A context built with a null table behaves as if no symbols are defined.
			if (null == symbolTable) return false;
			return symbolTable.contains(symbol);
		}

		@Override
		public MiniEvalValue get(String symbol) {
			if (null == symbolTable) return null;
			return symbolTable.get(symbol);
		}
		
		private IMiniEval2SymbolTable		symbolTable;
	}

	/*
	 * Internal state
	 */
	private static MiniEvalBuiltinLibrary			builtIns = new MiniEvalBuiltinLibrary();
	
	private Evaluator		eval;
	/**
	 * Order matters here, because it is the lookup priority that getFunction uses.
	 */
	private List<IMiniEval2Library> libraries = new LinkedList<IMiniEval2Library>();
}
