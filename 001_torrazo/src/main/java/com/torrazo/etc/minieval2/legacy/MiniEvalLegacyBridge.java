/*
 * Translates each legacy call to the newer evaluator held in base. The expression string is
 * parsed, the legacy symbol table is wrapped, and the resulting value is returned as a string.
 * Libraries added through the legacy interface are wrapped so that their functions receive this
 * bridge as their evaluator.
 */
package com.torrazo.etc.minieval2.legacy;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalExpression;

/**
 * Implements the old IMiniEval interface using MiniEval2 infrastructure 
 */
public class MiniEvalLegacyBridge implements IMiniEval {
    
    private IMiniEval2 base;
    
    /**
     * Wraps a new evaluator from MiniEval2Factory. FuncJava calls this for every legacy function
     * class it loads.
     */
    public static IMiniEval createLegacyMiniEval() {
        return new MiniEvalLegacyBridge(MiniEval2Factory.createMiniEval());
    }

    MiniEvalLegacyBridge(IMiniEval2 base) {
        this.base = base;
    }

    @Override
    public String evaluate(String expression, IMiniEvalSymbolTable symbols)
            throws MiniEvalException {
        MiniEvalExpression expr = MiniEvalExpression.create(expression);
        LegacySymbolTableBridge bridgedSymbols = null;
        
        // A null symbol table is passed on to base as null instead of being wrapped.
        if (symbols != null) {
        	bridgedSymbols = new LegacySymbolTableBridge(symbols);
        }
        return base.evaluate(expr, bridgedSymbols).getStringValue();
    }

    @Override
    public boolean evaluateBoolean(String expression,
            IMiniEvalSymbolTable symbols) throws MiniEvalException {
       // Only the exact string "1" counts as true, so "true", "01" and " 1" all give false.
       String val = evaluate(expression, symbols);
       if (val.equals("1")) {
           return true;
       }
       return false;
    }

    @Override
    public void removeLibrary(IMiniEvalLibrary library) {
       // Removal is not supported: the wrapper made by addLibrary is handed to base and not kept
       // in this class.
       throw new UnsupportedOperationException();
    }

    @Override
    public void addLibrary(IMiniEvalLibrary library) {
       // Passing this as the base context lets legacy library functions evaluate through the same
       // bridge.
       LegacyLibraryBridge bridgeLib = new LegacyLibraryBridge(this, library);
       base.addLibrary(bridgeLib);
    }
    
    
}
