/*
 * Presents an old string-valued symbol table through the newer value-based symbol table interface,
 * converting each found string into a value.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

public class LegacySymbolTableBridge implements IMiniEval2SymbolTable {

    private IMiniEvalSymbolTable legacyTable;
    
    
    public LegacySymbolTableBridge(IMiniEvalSymbolTable legacyTable) {
        this.legacyTable = legacyTable;
    }
    
    @Override
    public boolean contains(String name) {
        return legacyTable.contains(name);
    }

    /**
     * Returns null for an unknown symbol, whether the legacy table returns null or raises an
     * Error. Any non-null string is wrapped with createValue.
     */
    @Override
    public MiniEvalValue get(String name) {
       String val;
       try { 
    	   val = legacyTable.get(name);
       } catch (Error e) {
	       	 	// any Error from the legacy table counts as an unknown symbol
    	   		val = null;
    	   }
       if (val == null) {
           return null;
       }
       return MiniEvalValue.createValue(val);
    }

}
