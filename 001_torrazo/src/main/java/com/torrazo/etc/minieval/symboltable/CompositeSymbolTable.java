/*
 * Chains several symbol tables into one, asking each in the order they were added and answering
 * from the first that holds the symbol.
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.ArrayList;
import java.util.List;

public class CompositeSymbolTable implements IMiniEvalSymbolTable {

    public CompositeSymbolTable() {
        
    }
    
    public void add(IMiniEvalSymbolTable table) {
        tables.add(table);
    }
    
    public boolean contains(String symbol) {
        for (IMiniEvalSymbolTable table : tables) {
            if (table.contains(symbol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checking contains before get lets a table whose value is null still hide later tables; a
     * symbol found in no table gives null.
     */
    public String get(String symbol) {
        for (IMiniEvalSymbolTable table : tables) {
            if (table.contains(symbol)) {
                return table.get(symbol);
            }
        }
        return null;
    }

    /**
     * Insertion order here is lookup priority.
     */
    private List<IMiniEvalSymbolTable> tables = new ArrayList<IMiniEvalSymbolTable>();
}
