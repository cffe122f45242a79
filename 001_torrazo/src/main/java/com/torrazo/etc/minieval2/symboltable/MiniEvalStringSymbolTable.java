package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.Map;

public class MiniEvalStringSymbolTable implements IMiniEval2SymbolTable {

	/** The table. */
	private Map<String, String> table;
	
	/**
	 * Instantiates a new mini eval string symbol table.
	 *
	 * @param table the table
	 */
	public MiniEvalStringSymbolTable(Map<String, String> table)
	{
		this.table = table;
	}
	
	/* (non-Javadoc)
	 * @see com.torrazo.etc.minieval2.IMiniEval2SymbolTable#contains(java.lang.String)
	 */
	@Override
	public boolean contains(String str) {
		// Matching follows the map's own key equality, unlike ElementSymbolTable, which ignores
		// case.
		return this.table.containsKey(str);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.minieval2.IMiniEval2SymbolTable#get(java.lang.String)
	 */
	@Override
	public MiniEvalValue get(String str) {
		// There is no containsKey check here, so a missing name passes null to createValue.
		return MiniEvalValue.createValue(this.table.get(str));
	}

}
