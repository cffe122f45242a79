/*
 * Reinterprets each value of the first expression using the fraction-bit count and port kind from
 * the second expression, keeping each value's total width. bwl is recomputed as the width minus
 * the new bwr. Values whose content is null pass through unchanged.
 */
package com.torrazo.dspbuilder.propagation.expressions;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Value;
import com.torrazo.dspbuilder.propagation.values.DSPBuilderTypeValue;
import com.torrazo.dspbuilder.simulation.Block;

import java.util.ArrayList;
import java.util.List;

public class BinaryPointCast extends Expression<DSPBuilderType>{
	private Expression<DSPBuilderType> type;
	private Expression<DSPBuilderType> cast;
	public BinaryPointCast(Expression<DSPBuilderType> type,
							Expression<DSPBuilderType> cast)
	{
		this.type = type;
		this.cast = cast;
	}

	@Override
	public List<Value<DSPBuilderType>> evaluate(Block fromBlock)
			throws PropagationException {
		List<Value<DSPBuilderType>> values = type.evaluate(fromBlock);
		// Only the first value of the cast expression is read, for both bwr and the kind.
		int bwr =cast.evaluate(fromBlock).get(0).get().getBwr();
		DSPBuilderType.DSPBuilderPortType newType =cast.evaluate(fromBlock).get(0).get().getType();
		List<Value<DSPBuilderType>> result = new ArrayList<Value<DSPBuilderType>>(1);
		for (Value<DSPBuilderType> v : values)
		{
			if (v.get()!=null)
			{
				// For example, a 16-bit value cast to bwr 10 gives bwl 6 and bwr 10.
				int bwl = v.get().getWidth() - bwr;
				DSPBuilderType newVal = new DSPBuilderType(bwl, bwr, newType);
				result.add(new DSPBuilderTypeValue(newVal));
			}else
			{
				result.add(v);
			}
		}
		return result;
	}
}
