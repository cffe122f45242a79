package com.torrazo.dspbuilder.evaluator;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * lookup(key, key1, value1, key2, value2, ..., [default]): the value paired with the first key
 * equal to key; the default when none is, given as a last unpaired argument.
 */
public class LookupFunction implements IMiniEvalFunction {
	private static final int MIN_PARAMS = 2;

	public String eval(IMiniEval eval, List<String> parameters) throws MiniEvalException {
		LibraryUtils.checkArgs("lookup", MIN_PARAMS, Integer.MAX_VALUE, parameters);
		String key = parameters.get(0);
		int i = 1;
		for (; i + 1 < parameters.size(); i += 2) {
			if (parameters.get(i).equals(key))
				return parameters.get(i + 1);
		}
		if (i < parameters.size())
			return parameters.get(i);
		throw LibraryUtils.createError("Function 'lookup' has no entry for '" + key + "'", parameters);
	}
}
