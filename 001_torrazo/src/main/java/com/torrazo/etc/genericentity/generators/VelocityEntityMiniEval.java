package com.torrazo.etc.genericentity.generators;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.MiniEvalEntity;
import com.torrazo.etc.minieval2.MiniEvalExpression;

/**
 * Wrapper for a MiniEvalEntity to allow it to be used inside a velocity script.
 */
public class VelocityEntityMiniEval
{
    private MiniEvalEntity eval;

    VelocityEntityMiniEval(MiniEvalEntity a_eval)
    {
        eval = a_eval;
    }

    /**
     * Parses the text as a MiniEval expression and evaluates it against the wrapped entity. Parse
     * and evaluation errors propagate as MiniEvalException.
     */
    public String eval(String string) throws MiniEvalException
    {
        MiniEvalExpression expression = MiniEvalExpression.create(string);
        return eval.eval(expression).getStringValue();
    }
}
