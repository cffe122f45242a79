package com.torrazo.etc.minieval2.symboltable;

import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.LinkedList;
import java.util.List;

/**
 * CompositeSymbolTable acts as a list of symbol tables, finding a variable in the first symbol table that has it.
 */
public class CompositeSymbolTable implements IMiniEval2SymbolTable
{
	/**
	 * Tables are searched in insertion order and the first answer wins, so earlier tables shadow
	 * later ones.
	 */
	private List<IMiniEval2SymbolTable> tables;

	public CompositeSymbolTable(IMiniEval2SymbolTable... tables)
	{
		this.tables = new LinkedList<IMiniEval2SymbolTable>();
		for (IMiniEval2SymbolTable table : tables)
		{
			add(table);
		}
	}

	public void add(IMiniEval2SymbolTable input)
	{
		this.tables.add(input);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.minieval2.IMiniEval2SymbolTable#contains(java.lang.String)
	 */
	@Override
	public boolean contains(String str)
	{
		for (IMiniEval2SymbolTable table : this.tables)
		{
			if (table.contains(str))
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.etc.minieval2.IMiniEval2SymbolTable#get(java.lang.String)
	 */
	@Override
	public MiniEvalValue get(String str)
	{
		for (IMiniEval2SymbolTable table : this.tables)
		{
			// A table that knows the name but yields null does not stop the search; the next table
			// is asked.
			MiniEvalValue value = table.get(str);
			if (value != null)
				return value;
		}
		return null;
	}
}
