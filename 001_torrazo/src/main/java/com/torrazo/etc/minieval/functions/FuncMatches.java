/*
 * Reports as "1" or "0" whether the second argument matches the regular expression given as the
 * first.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;
import java.util.regex.Pattern;

public class FuncMatches implements IMiniEvalFunction {
	 public FuncMatches() {
	 }

	 public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		 if (arguments.size() == 2) {
			 // Pattern.matches compiles the pattern on every call and requires the whole input to
			 // match, so "a+" against "aab" gives "0".
			 if (Pattern.matches(arguments.get(0), arguments.get(1))) {
				 return "1";
			 } else {
				 return "0";
			 }
		 } else {
			 throw new MiniEvalException("MATCHES: Expected exactly two arguments");
		 }
	 }
}
