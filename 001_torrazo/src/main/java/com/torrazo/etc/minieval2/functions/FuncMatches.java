/*
 * Tests whether a string matches a regular expression, with the pattern as the first argument and
 * the tested text as the second.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;

import java.util.List;
import java.util.regex.Pattern;

public class FuncMatches implements IMiniEvalSimpleFunction {

    /**
     * Older string-based form of the same test, returning "1" or "0" instead of a boolean value.
     * The evaluator argument is not used.
     */
    public String eval(IMiniEval eval, List<String> args) throws MiniEvalException {
        if (args.size() != 2) {
            throw new MiniEvalException("MATCHES: Expected exactly two arguments");
        }
        
        return Pattern.matches(args.get(0), args.get(1)) ? "1" : "0";
    }

    @Override
    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() != 2) {
            throw new MiniEvalException("MATCHES: Expected exactly two arguments");
        }
        
        // Pattern.matches needs the whole text to match, so pattern "a.c" matches "abc" but not
        // "xabcx". An invalid pattern throws PatternSyntaxException.
        return MiniEvalValue.createBoolean(Pattern.matches(args.get(0).getStringValue(), args.get(1).getStringValue()));
    }

}
