/*
 * Holds an ordered list of child templates and, for a given block, expands each against it and
 * combines the results in a Meet. It has the same structure as JoinTemplate, but it is a separate
 * class, so changes to one do not carry over to the other.
 */
package com.torrazo.dspbuilder.propagation.templates;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.Meet;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class MeetTemplate<T> extends ExpressionTemplate<T>
{
    /**
     * Child templates in expansion order; getExp1 and getExp2 read its first and second entries.
     */
    private List<ExpressionTemplate<T>> exps;
    
    /**
     * With fewer than two children built through the list constructor, these accessors throw
     * IndexOutOfBoundsException.
     */
    ExpressionTemplate<T> getExp1() { return exps.get(0); }
    ExpressionTemplate<T> getExp2() { return exps.get(1); }
    
    public MeetTemplate(ExpressionTemplate<T> first, ExpressionTemplate<T> second)
    {
        exps = new ArrayList<ExpressionTemplate<T>>(2);
        exps.add(first);
        exps.add(second);
    }

    /**
     * Takes a copy of the caller's list, so the template keeps its own children.
     */
    public MeetTemplate(List<ExpressionTemplate<T>> templates)
    {
        exps = new ArrayList<ExpressionTemplate<T>>(templates);
    }

    /**
     * Expands each child in order against one block; a PropagationException from any child
     * propagates at once, and no children give an empty list.
     */
    protected List<Expression<T>> expandChildTemplates(Block block) throws PropagationException
    {
        List<Expression<T>> expressions = new ArrayList<Expression<T>>(exps.size());
        
        for(ExpressionTemplate<T> exp : exps)
            expressions.add(exp.expandTemplate(block));
        return expressions;
    }
    
    public Expression<T> expandTemplate(Block block) throws PropagationException {
        return new Meet<T>(expandChildTemplates(block));
    }

}
