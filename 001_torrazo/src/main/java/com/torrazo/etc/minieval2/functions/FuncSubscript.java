package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;

/**
 * Implements a subscript function which takes a comma-separated string
 * as one argument and returns the value at the index given as the second
 * argument 
 */
public class FuncSubscript implements IMiniEvalSimpleFunction {
    
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 2) {
            throw new MiniEvalException("SUBSCRIPT: Expected exactly two arguments");
        }
        
        // Split drops trailing empty fields, so "a,b," has two entries; ",a" keeps an empty first
        // entry, and "" gives one empty entry.
        String list[] = args.get(0).getStringValue().split("\\,");
        int index;
        try {
            index = args.get(1).getIntValue().intValue();
        } catch (NumberFormatException e) {
            throw new MiniEvalException("SUBSCRIPT: Second argument should be a number"); 
        }
        // Indices are zero-based: SUBSCRIPT("x,y,z", 2) gives "z".
        if (index < 0 || index >= list.length) {
            throw new MiniEvalException("SUBSCRIPT: Second (index) argument out of range"); 
        }
        return MiniEvalValue.createValue(list[index]);
    }
}
