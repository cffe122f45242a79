/*
 * Counterpart of Join that uses Value.meet. It evaluates each child, concatenates their values in
 * order, and folds them left to right into a single value.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Meet<T> extends Expression<T> {
    private List<Expression<T>> expressions;

    Expression<T> getLeftExpression() {
        // Index-based, so it works only for the two-argument constructor or a list of at least two
        // expressions.
        return expressions.get(0);
    }
    Expression<T> getRightExpression() {
        return expressions.get(1);
    }

    public Meet(Expression<T> left, Expression<T> right) {
        expressions = new ArrayList<Expression<T>>(2);
        expressions.add(left);
        expressions.add(right);
    }

    public Meet(List<Expression<T>> expressions) {
        // The given list is kept by reference, not copied.
        this.expressions = expressions;
    }

    public List<Value<T>> evaluateExpressions(Block fromBlock) throws PropagationException {
        List<Value<T>> values = new ArrayList<Value<T>>();

        for (Expression<T> expression : expressions) {
            values.addAll(expression.evaluate(fromBlock));
        }
        return values;
    }

    public Value<T> meetValues(List<Value<T>> values, Block fromBlock) throws PropagationException {
        // No values yield null; a single value is returned untouched.
        Value<T> returnValue = null;
        for (Value<T> value : values) {
            if (returnValue != null) {
                // For example, [a, b, c] becomes (a.meet(b)).meet(c).
                returnValue = returnValue.meet(value, fromBlock);
            } else {
                returnValue = value;
            }
        }
        return returnValue;
    }

    @Override
    public List<Value<T>> evaluate(Block fromBlock) throws PropagationException {
        // The result is wrapped as an immutable one-element list, even when the fold gives null.
        return Collections.singletonList(meetValues(evaluateExpressions(fromBlock), fromBlock));
    }
}
