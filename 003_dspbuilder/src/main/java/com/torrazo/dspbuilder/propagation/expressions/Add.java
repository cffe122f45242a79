/*
 * Computes the result type of summing several inputs. The inputs are joined into one type, then
 * the integer width grows by ceil(log2(n)) bits for n inputs, leaving room for the carry.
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

public class Add extends Join<DSPBuilderType> {
    public Add(List<Expression<DSPBuilderType>> expressions) {
        super(expressions);
    }

    @Override
    public List<Value<DSPBuilderType>> evaluate(Block fromBlock) throws PropagationException {
        List<Value<DSPBuilderType>> values = evaluateExpressions(fromBlock);

        DSPBuilderType value = joinValues(values, fromBlock).get();

        // For example, 3 inputs give log(3)/log(2) ≈ 1.58, and ceil makes that 2 extra bits; 2
        // inputs give 1 and a single input gives 0.
        int extraWidth = Double.valueOf(Math.ceil(Math.log(values.size()) / Math.log(2))).intValue();

        return Collections.<Value<DSPBuilderType>>singletonList(
                new DSPBuilderTypeValue(
                        new DSPBuilderType(value.getBwl() + extraWidth, value.getBwr(), value.getType())));
    }
}
