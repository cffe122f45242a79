/*
 * Picks one element, by zero-based index, out of a comma-separated string.
 */
package com.torrazo.etc.minieval.functions;

import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.List;

/**
 * Implements a: SUBSCRIPT(comma-separated-string, index)
 */

public class FuncSubscript implements IMiniEvalFunction {
	 public FuncSubscript() {
	 }

	 public String eval(IMiniEval eval, List<String> arguments) throws MiniEvalException {
		 if (arguments.size() == 2) {
			 String v1 = arguments.get(0);
			 // String.split drops trailing empty pieces, so "a,b," has two elements while "a,,b"
			 // has three, with an empty middle one; an empty input yields one empty element.
			 String[] a = v1.split("\\,");
			 int v2 = 0;
			 try {
			 	v2 = Integer.parseInt(arguments.get(1));
			 } catch (NumberFormatException ex) {
				 throw new MiniEvalException("SUBSCRIPT: Second argument should be a number");
			 }
			 // The index is zero-based, so ("x,y,z", 2) returns "z" and 3 is rejected.
			 if (v2<0 || v2>=a.length) {
				 throw new MiniEvalException("SUBSCRIPT: Second (index) argument out of range");
			 }
			 return a[v2];
		 } else {
			 throw new MiniEvalException("SUBSCRIPT: Expected exactly two arguments");
		 }
	 }
}
