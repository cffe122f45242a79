/*
 * Wraps another symbol table and records each symbol whose value is read, without repeats and in
 * first-read order, so callers can learn which variables an evaluation used; clearStats resets the
 * record between runs.
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.ArrayList;
import java.util.Collection;

public class VariableCounterSymbolTable implements IMiniEvalSymbolTable {

    public VariableCounterSymbolTable(IMiniEvalSymbolTable symboltable) {
        this.symboltable = symboltable;
    }

    public boolean contains(String symbol) {
        return symboltable.contains(symbol);
    }

    public String get(String symbol) {
        // Only get records a name; a contains check alone does not count as use.
        if (!usedVariables.contains(symbol)) {
            usedVariables.add(symbol);
        }
        return symboltable.get(symbol);
    }

    /**
     * @return the usedVariables
     */
    public Collection<String> getUsedVariables() {
        // Returns the live list, which later reads and clearStats keep changing.
        return usedVariables;
    }
    
    public void clearStats() {
        usedVariables.clear();
    }
    
    /*
     * Member variables
     */
    private IMiniEvalSymbolTable symboltable;
    private Collection<String> usedVariables = new ArrayList<String>();
}
