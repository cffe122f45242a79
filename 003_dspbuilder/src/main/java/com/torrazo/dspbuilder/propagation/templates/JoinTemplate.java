/*
 * Holds an ordered list of child templates and, for a given block, expands each in turn and
 * combines the results in a Join. Subclasses such as the add and multiply templates reuse its
 * list, its constructors and expandChildTemplates.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.Join;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class JoinTemplate<T> extends ExpressionTemplate<T>
{
    /**
     * Order matters: the child expressions come out in this order, and getExp1 and getExp2 read
     * its first two entries.
     */
    private List<ExpressionTemplate<T>> exps;
    
    /**
     * Needs at least one entry, and getExp2 at least two; the list constructor can yield fewer,
     * which makes these throw IndexOutOfBoundsException.
     */
    ExpressionTemplate<T> getExp1() { return exps.get(0); }
    ExpressionTemplate<T> getExp2() { return exps.get(1); }
    
    public JoinTemplate(ExpressionTemplate<T> first, ExpressionTemplate<T> second)
    {
        exps = new ArrayList<ExpressionTemplate<T>>(2);
        exps.add(first);
        exps.add(second);
    }
    
    /**
     * Copies the given list, so later changes to the caller's list do not change this template.
     */
    public JoinTemplate(List<ExpressionTemplate<T>> templates)
    {
        exps = new ArrayList<ExpressionTemplate<T>>(templates);
    }
    
    /**
     * Expands every child against the same block, in list order; the first PropagationException
     * stops the loop and leaves the rest unexpanded. An empty list gives an empty result.
     */
    protected List<Expression<T>> expandChildTemplates(Block block) throws PropagationException
    {
        List<Expression<T>> expressions = new ArrayList<Expression<T>>(exps.size());
        
        for(ExpressionTemplate<T> exp : exps)
            expressions.add(exp.expandTemplate(block));
        return expressions;
    }
    
    public Expression<T> expandTemplate(Block block) throws PropagationException {
        return new Join<T>(expandChildTemplates(block));
    }

}
