/*
 * Interns expression strings so that each distinct text maps to one shared object, which parses
 * its text on first use and keeps the parse tree softly for reuse. The cache holds its keys and
 * instances only weakly, so an expression that nothing references can be collected, and the next
 * create call for that text rebuilds it.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.parser.MiniEvalParser;
import com.torrazo.etc.minieval2.parser.MiniEvalSyntaxException;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class MiniEvalExpression {
    
    // Weak cache hashed off the immutable string
    private static WeakHashMap<String, WeakReference<MiniEvalExpression>>	cache = new WeakHashMap<String, WeakReference<MiniEvalExpression>>();

    /**
     * These constants rely on the cache field above being initialised first. Static initialisers
     * run in declaration order, so moving cache below them would leave it null here.
     */
    public static final MiniEvalExpression TRUE = MiniEvalExpression.create("1");
    public static final MiniEvalExpression FALSE = MiniEvalExpression.create("0");

    public static synchronized MiniEvalExpression create(String expression) {
        WeakReference<MiniEvalExpression> ref = cache.get(expression);
        MiniEvalExpression e = (null == ref) ? null : ref.get();
        if (null == e) {
            e = new MiniEvalExpression(expression);
            // The value is wrapped weakly because the instance holds its string key strongly; a
            // plain value would keep the key, and so the entry, alive forever.
            cache.put(expression, new WeakReference<MiniEvalExpression>(e));
        }
        return e;
    }

    private MiniEvalExpression(String expression) {
        this.expression = expression;
        this.parseTree = new SoftReference<IMiniDfgEdge>(null);
    }
    
    public IMiniDfgEdge parse() throws MiniEvalParseException {
        // The tree may have been reclaimed under memory pressure, in which case it is parsed again
        // here.
        IMiniDfgEdge dfgEdge = parseTree.get();
        if (dfgEdge == null) {
            MiniEvalParser parser = new MiniEvalParser();
            try {
                dfgEdge = parser.parse(expression);
            } catch (MiniEvalSyntaxException ex) {
            	// Syntax errors pass through unchanged, while any other failure is wrapped with
            	// the expression text.
            	throw ex;
            } catch (Exception ex) {
            	throw new MiniEvalParseException("Unknown error while parsing '" + expression + "':" + ex.getMessage());
            }
        }
        parseTree = new SoftReference<IMiniDfgEdge>(dfgEdge);
        return dfgEdge;
    }

    public String getExpressionString() {
        return expression;
    }
    
    /*
     * Internal data
     */
    private String	expression;
	private SoftReference<IMiniDfgEdge> parseTree;
}
