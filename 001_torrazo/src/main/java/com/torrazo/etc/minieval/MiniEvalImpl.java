package com.torrazo.etc.minieval;

import com.torrazo.etc.minieval.functions.MiniEvalBuiltinFunctionTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Default minieval implementation
 */
public class MiniEvalImpl implements IMiniEval
{
	/** list of minieval libraries, accepting functions which can be used in an expression */
	private List<IMiniEvalLibrary> libraries = null;
	
	/** Handles lexical analyzing of the expression */
	private MiniLex lexer;
	
	/** Currently evaluating token */
	private String tk;

	/** symbol table for evaluating expression */
	private IMiniEvalSymbolTable symbolTable;
	
	/** The expression being evaluated */
	private String exp;

	/**
	 * Gets the function matching a name
	 * @param name name of the function
	 * @return function, or null if none found
	 */
	protected IMiniEvalFunction getFunction(String name)
	{
		// Check function exist in libraries first
		if (libraries != null){
			// Libraries are searched in the order they were added, and the first match wins, so a
			// library function shadows a built-in with the same name.
			for (IMiniEvalLibrary library : libraries) {
				IMiniEvalFunction function = library.getFunction(name);
				if (function != null)
					return function;
			}
		}
		// Then check built-in functions
		try{
			// Built-ins are looked up by enum constant name after upper-casing, so "len" and "LEN"
			// find the same function.
			IMiniEvalFunction function = MiniEvalBuiltinFunctionTable.valueOf(name.toUpperCase()).getFunction();
			return function;
		} catch (IllegalArgumentException e){
			// valueOf throws for unknown names, which is mapped to "not found".
			return null;
		}
	}

	/**
	 * Evaluates the expression using the symbol table
	 * @param exp expression to be evaluated
	 * @param symbolTable symbol table used for the evaluation
	 * @return value of the expression
	 * @throws MiniEvalException if the expression can't be evaluated
	 */
	public String evaluate(String exp, IMiniEvalSymbolTable symbolTable) throws MiniEvalException
	{
		try
		{
			// Evaluation state lives in fields, so one instance evaluates one expression at a
			// time, and a called function can read it back through getExpression.
			this.symbolTable = symbolTable;
			this.exp = exp;
			lexer = new MiniLex(exp);
			// Primes the lookahead; every parse level expects tk to hold the current unread token.
			tk = lexer.next();
			return _top();
		}
		catch(NumberFormatException e)
		{
			// Arithmetic on a non-integer operand fails in Integer.parseInt and is reported here
			// with the whole expression.
			throw new MiniEvalException("Number format exception "+e.getMessage()+" in expression "+exp);
		}
		catch(ArithmeticException e)
		{
			throw new MiniEvalException("Arithmetic exception "+e.getMessage()+" in expression "+exp);
		}
	}

	public String getExpression(){
		return exp;
	}
	
	/**
	 * Evaluates the whole expression and checks that nothing is left over
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _top() throws MiniEvalException
	{
		String val = _root();
		// The lexer returns "" only at the end, so leftover input such as the "2" in "1 2" is an
		// error.
		if(!tk.equals("")) //not all is processed
		{ throw new MiniEvalException("Couldn't evaluate '"+exp+"'"); }	
		return val;
	}

	/**
	 * Root evaluator, passes evaluating to next priority instance
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _root() throws MiniEvalException
	{
		return _cond();	
	}
	
	/**
	 * Condition evaluator
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _cond() throws MiniEvalException
	{
		// Both branches are always evaluated, so an error in the branch that is not chosen still
		// throws.
		String s = _expr(); //condition
		
		// Handle "a?b:c" style expressions 
		if(tk.equals("?")) //then
		{
			tk = lexer.next();
			// Branches recurse through _root, so "a?b:c?d:e" groups as "a?b:(c?d:e)".
			String s1 = _root(); //first choice
			
			if(!tk.equals(":"))
			{ throw new MiniEvalException("Expecting ':' got '"+tk+"' in '"+exp+"'"); }

			tk = lexer.next();
			String s2= _root(); //second choice
			
			// Only the exact string "1" selects the first branch; "2" or "true" select the second.
			if(s.equals("1"))
				s = s1;
			else
				s = s2;
		}
		else
		{
			// Not a "... ? ... : ..." - just return the result of the expression
			return s;
		}

		return s;	//returns the chosen one.
	}
	
	/**
	 * General expression evaluator
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _expr() throws MiniEvalException
	{
		// Bitwise and shift operators bind looser than comparisons and are applied left to right:
		// "1 | 2 < 3" is 1 | (2<3) = 1.
		String s = _expr2();
		
		while(true)
		{
			if(tk.equals("&"))
			{
				tk = lexer.next();
				String s2 = _expr2();
				s = Integer.toString(Integer.parseInt(s) & Integer.parseInt(s2));
			}
			else if(tk.equals("|"))
			{
				tk = lexer.next();
				String s2 = _expr2();
				s = Integer.toString(Integer.parseInt(s) | Integer.parseInt(s2));
			}
			else if(tk.equals("^"))
			{
				tk = lexer.next();
				String s2 = _expr2();
				s = Integer.toString(Integer.parseInt(s) ^ Integer.parseInt(s2));
			}
			else if(tk.equals("<<"))
			{
				tk = lexer.next();
				String s2 = _expr2();
				// Java uses only the low 5 bits of the shift count: "1 << 33" gives 2.
				s = Integer.toString(Integer.parseInt(s) << Integer.parseInt(s2));
			}
			else if(tk.equals(">>"))
			{
				tk = lexer.next();
				String s2 = _expr2();
				s = Integer.toString(Integer.parseInt(s) >> Integer.parseInt(s2));
			}
			else
			{ break; }
		}
		return s;
	}
	
	/**
	 * Comparison evaluator
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _expr2() throws MiniEvalException
	{
		// Relational operators compare as ints, but == and != compare the text.
		String s = _expr3();
		
		while(true)
		{
			if(tk.equals("<"))
			{
				tk = lexer.next();
				String s2 = _expr3();
				s = Integer.parseInt(s) < Integer.parseInt(s2)? "1": "0";
			}
			else if(tk.equals(">"))
			{
				tk = lexer.next();
				String s2 = _expr3();
				s = Integer.parseInt(s) > Integer.parseInt(s2)? "1": "0";
			}
			else if(tk.equals("<="))
			{
				tk = lexer.next();
				String s2 = _expr3();
				s = Integer.parseInt(s) <= Integer.parseInt(s2)? "1": "0";
			}
			else if(tk.equals(">="))
			{
				tk = lexer.next();
				String s2 = _expr3();
				s = Integer.parseInt(s) >= Integer.parseInt(s2)? "1": "0";
			}
			else if(tk.equals("=="))
			{
				tk= lexer.next();
				String s2= _expr3();
				// This is a text comparison, so "007 == 7" gives "0" while "007 < 8" parses both
				// operands.
				s = s.equals(s2)? "1" : "0";
			}
			else if(tk.equals("!="))
			{
				tk = lexer.next();
				String s2 = _expr3();
				s = !s.equals(s2)? "1" : "0";
			}
			else
			{ break; }
		}
		return s;
	}
	
	/**
	 * Expression evaluator, addition, subtraction and string concatenation
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _expr3() throws MiniEvalException
	{
		String s = _term();
		
		while(true)
		{
			if(tk.equals("+"))
			{
				tk = lexer.next();
				String s2 = _term();
				// int arithmetic wraps on overflow without an error.
				s = Integer.toString(Integer.parseInt(s) + Integer.parseInt(s2));
			}
			else if(tk.equals("."))
			{
				tk = lexer.next();
				String s2 = _term();
				// Concatenation never parses its operands: "1 . 2" gives "12", at the same
				// precedence as + and -.
				s += s2;
			}
			else if(tk.equals("-"))
			{
				tk = lexer.next();
				String s2 = _term();
				s = Integer.toString(Integer.parseInt(s) - Integer.parseInt(s2));
			}
			else
			{ break; }
		}
		return s;
	}
	
	/**
	 * Expression evaluator, multiplying, dividing and modulo
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _term() throws MiniEvalException
	{
		String s = _factor();
		while(true)
		{
			if(tk.equals("*"))
			{
				tk = lexer.next();
				String s2= _factor();
				s = Integer.toString(Integer.parseInt(s) * Integer.parseInt(s2));
			}
			else if(tk.equals("/"))
			{
				tk = lexer.next();
				String s2 = _factor();
				// Division truncates toward zero (-7/2 = -3), and a zero divisor is reported by
				// evaluate as a MiniEvalException.
				s = Integer.toString(Integer.parseInt(s) / Integer.parseInt(s2));
			}
			else if(tk.equals("%"))
			{
				tk = lexer.next();
				String s2 = _factor();
				// The result takes the sign of the dividend: -7 % 2 = -1.
				s = Integer.toString(Integer.parseInt(s) % Integer.parseInt(s2));
			}
			else
			{ break; }
		}
		return s;
	}
	
	/**
	 * Factor evaluator: negation, parentheses, string constants, function calls, numbers and parameters
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String _factor() throws MiniEvalException
	{
		String s = "?";
		int type = MiniLex.UNKNOWN;
		if(tk.equals("-"))
		{
			tk = lexer.next();
			// The minus applies to the next operand only: "-2+3" gives 1.
			s = Integer.toString(-(Integer.parseInt(_factor())));
			return s;
		}
		else if(tk.equals("("))
		{
			tk = lexer.next();
			s = _root();
			
			if(!tk.equals(")"))
			{
				throw new MiniEvalException("Expecting ')' got '"+tk+"' in '"+exp+"'");
			}
			tk = lexer.next();
			return s;
		}
		else if(tk.startsWith("\"") || tk.startsWith("'"))
		{
			if(tk.length()>1 && tk.charAt(tk.length()-1) == tk.charAt(0))
			{
				StringBuffer sb = new StringBuffer(tk.length());
				for(int i=1; i<tk.length()-1; i++)
				{
					char ch = tk.charAt(i);
					if(ch=='\\')
					{
						// A backslash keeps the next character literally, so "a\"b" yields a"b.
						ch = tk.charAt(++i);
					}
					sb.append(ch);
				}
				s = sb.toString();
				tk = lexer.next();
				return s;
			}
			else
			{
				throw new MiniEvalException("Expecting a String constant, got '"+tk+"' in '"+exp+"'");
			}
		}

		// Any other token is a name or a number, and a following "(" makes it a function call.
		s = tk;
		type = lexer.type;
		tk = lexer.next();
		if(tk.equals("("))
		{
			// Call the function
			tk = lexer.next();
			s = call(s);
		}
		else
		{
			try
			{
				// A valid integer is returned as its original text, so "007" stays "007".
				Integer.parseInt(s);
				return s;
			}
			catch(NumberFormatException e)
			{
				// Try and interpret as a parameter.
				if(type != MiniLex.ID)
				{
					throw new MiniEvalException("Expected parameter, got '"+s+"' for expression '"+exp+"'");
				}
				if(symbolTable == null)
				{
					throw new MiniEvalException("Can't evaluate parameter '"+s+"' since symbol table is missing");
				}
				// contains is checked before get, so an unknown name and a name mapped to null
				// give different errors.
				if(symbolTable.contains(s))
				{
					String paramVal = symbolTable.get(s);
					if(paramVal == null)
					{
						throw new MiniEvalException("Parameter '"+s+"' is null in symbol table for expression '"+exp+"'");
					}
					return paramVal;
				}
				else
				{
					throw new MiniEvalException("Parameter called '"+s+"' not found in expression '"+exp+"'");
				}
			}
		}
		return s;
	}
	
	/**
	 * Calls a function in the minieval expression
	 * @param functionName name of the function to be called
	 * @return value of the expression
	 * @throws MiniEvalException if the rest of the expression couldn't be evaluated
	 */
	private String call(String functionName) throws MiniEvalException
	{
		IMiniEvalFunction function = getFunction(functionName);
		if(function == null)
		{ throw new MiniEvalException("Function named '"+functionName+"' not known"); }
		
		List<String> args = new LinkedList<String>();
		
		// Arguments are read until ")", and commas are optional: "f(1 2)" passes two arguments.
		while(!tk.equals(")"))
		{
			String arg = _root();
			args.add(arg);
			if(tk.equals(","))
			{
				tk = lexer.next();
			}
		}
		tk = lexer.next();
		
		// The evaluator itself is passed so the function can reach its state, such as
		// getExpression.
		return function.eval(this, args);
	}

	/**
	 * Adds a function library, which will be used when running functions in the minieval expression 
	 * @param library minieval function library
	 * @see com.torrazo.etc.minieval.IMiniEvalLibrary
	 */
	public void addLibrary(IMiniEvalLibrary library)
	{
		if (libraries == null)
			libraries = new ArrayList<IMiniEvalLibrary>();
		libraries.add(library);
	}
	
	/**
	 * Removes a function library, so it will not be used when running functions in the minieval expression
	 * @param library minieval function library
	 * @see com.torrazo.etc.minieval.IMiniEvalLibrary
	 */
	public void removeLibrary(IMiniEvalLibrary library)
	{
		if (libraries != null)
		{
			libraries.remove(library);
			// An empty list is reset to null, so getFunction skips the library loop.
			if (libraries.isEmpty())
				libraries = null;
		}
	}

	/**
	 * Evaluates an expression rendered to a boolean value.
	 *
	 * @param express The expression to evaluate.
	 * @param symbolTable The symbol table used for the evaluation.
	 * @return The boolean value of the expression
	 * @throws MiniEvalException If evaluation failes, or the result is not a boolean.
	 */
	public boolean evaluateBoolean(String express, IMiniEvalSymbolTable symbolTable) throws MiniEvalException {
		String result = evaluate(express, symbolTable);
		// Only the exact results "1" and "0" are accepted.
		if(result.equals("1"))
			return true;
		else if(result.equals("0"))
			return false;
		else
			throw new MiniEvalException(String.format("Expected '%s' or '%s' when evaluating '%s' got '%s'", "1", "0", express, result));
	}
}
