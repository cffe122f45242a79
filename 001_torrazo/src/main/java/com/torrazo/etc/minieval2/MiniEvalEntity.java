/*
 * Pairs an element's symbol table with an evaluator so expressions can be evaluated against that
 * element's values; the constructor is package-private, so instances come from the factory in this
 * package.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.symboltable.ElementSymbolTable;

public class MiniEvalEntity {
	MiniEvalEntity(IElement e, IMiniEval2 base) {
		this.elementSymbol = new ElementSymbolTable(e);
		this.base = base;
	}
	
	public MiniEvalValue eval(MiniEvalExpression expr) throws MiniEvalException {
		return base.evaluate(expr, this.elementSymbol);
	}
	
	private IMiniEval2 						base;
	private ElementSymbolTable		elementSymbol;
}
