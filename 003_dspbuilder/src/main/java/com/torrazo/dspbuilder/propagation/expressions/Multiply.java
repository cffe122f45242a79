/*
 * Computes the result type of multiplying two inputs: the integer bit counts add, the fraction bit
 * counts add, and the port kind comes from the left input. Only the first value of each side is
 * used; the inherited join fold is bypassed.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.Collections;
import java.util.List;

public class Multiply extends Join<DSPBuilderType> {
    public Multiply(Expression<DSPBuilderType> left, Expression<DSPBuilderType> right) {
        super(left, right);
    }

    @Override
    public List<Value<DSPBuilderType>> evaluate(Block fromBlock) throws PropagationException {
        DSPBuilderType leftType = getLeftExpression().evaluate(fromBlock).get(0).get();
        DSPBuilderType rightType = getRightExpression().evaluate(fromBlock).get(0).get();
        int width = leftType.getBwl() + rightType.getBwl();
        // A complex left input adds one integer bit. For example, bwl 4, bwr 8 times bwl 3, bwr 5
        // gives bwl 8 and bwr 13 if complex, and bwl 7 otherwise.
        if (leftType.isComplex()) width++;
        DSPBuilderType type = new DSPBuilderType(
                width,
                leftType.getBwr() + rightType.getBwr(),
                leftType.getType());

        return Collections.<Value<DSPBuilderType>>singletonList(new DSPBuilderTypeValue(type));
    }
}
