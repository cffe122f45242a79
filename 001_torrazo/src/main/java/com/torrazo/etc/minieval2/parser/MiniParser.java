/*
 * Recursive-descent parser that turns the tokens from MiniLexer into a dataflow graph and returns
 * the edge carrying the whole expression's result. parse reads the first token into tk, then
 * descends through levels of rising precedence: ternary, then bitwise and shift operators, then
 * comparisons, then additive and concatenation, then multiplicative, then unary minus and
 * primaries. Each level reads tk on entry and leaves it at the first token it did not consume, so
 * the level above decides what that token means. Each operator becomes a MiniDfgOp whose input
 * edges are its operands, wrapped in a fresh edge produced by that op.
 */
package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.dataflow.IMiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniDfgEdge;
import com.torrazo.etc.minieval2.dataflow.MiniDfgOp;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.dataflow.OPERATOR;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

class MiniParser
{
	private MiniLexer scanner;

	/**
	 * Current lookahead token, not yet consumed; it is only set once parse runs, so the private
	 * methods depend on parse being the entry point.
	 */
	private MiniSymbol tk;

	public MiniParser(MiniLexer scanner)
	{
		this.scanner = scanner;
	}
	
	public IMiniDfgEdge parse() throws MiniEvalException, IOException
	{
		// Reads the first token before descending, because every grammar method starts by
		// inspecting tk.
		tk = this.scanner.next();
		return top();
	}

	/*
	 * 
	 * top, root, cond, expr, expr2, expr3, term, factor advancing scanner when
	 * token consumed
	 */
	private MiniDfgEdge top() throws MiniEvalException, IOException
	{
		MiniDfgEdge edge = root();
		// Tokens left after a complete expression are an error, so input like "1 2" throws here
		// instead of dropping the 2.
		if (this.tk.type != MiniSymbol.SYMBOL.EOF)
			throw new MiniEvalException("Couldn't parse expression");
		return edge;
	}

	private MiniDfgEdge root() throws MiniEvalException, IOException
	{
		return cond();
	}

	private MiniDfgEdge cond() throws MiniEvalException, IOException
	{
		// The condition is parsed with expr, so it cannot be an unparenthesized ternary, while
		// both branches use root, so "a ? b : c ? d : e" nests the second ternary in the false
		// branch.
		MiniDfgEdge edge0 = expr();
		switch (this.tk.type)
		{
			case QUESTIONMARK:
			{
				this.tk = this.scanner.next();
				MiniDfgEdge edge1 = root();
				if (this.tk.type != MiniSymbol.SYMBOL.COLON)
					throw new MiniEvalException("Expecting ':' got '" + this.tk + "'");
				this.tk = this.scanner.next();
				MiniDfgEdge edge2 = root();
				MiniDfgOp op = new MiniDfgOp(OPERATOR.TERNARY);
				// The op's inputs are, in order, the condition, the true branch and the false
				// branch.
				op.addInEdge(edge0);
				op.addInEdge(edge1);
				op.addInEdge(edge2);
				MiniDfgEdge edge = new MiniDfgEdge();
				edge.changeProducer(op);
				return edge;
			}
			default:
				return edge0;
		}
	}

	private MiniDfgEdge expr() throws MiniEvalException, IOException
	{
		MiniDfgEdge edge0 = expr2();
		// Loops to build left-associative trees, and all five operators share one level: "a & b |
		// c" becomes BIT_OR(BIT_AND(a, b), c).
		while (true)
		{
			OPERATOR op = null;
			switch(this.tk.type)
			{
				case AMPERSAND:
					op = OPERATOR.BIT_AND;
					break;
				case BAR:
					op = OPERATOR.BIT_OR;
					break;
				case HAT:
					op = OPERATOR.BIT_XOR;
					break;
				case SHIFTLEFT:
					op = OPERATOR.SHIFTLEFT;
					break;
				case SHIFTRIGHT:
					op = OPERATOR.SHIFTRIGHT;
					break;
				default:
					return edge0;
			}
			this.tk = this.scanner.next();
			MiniDfgEdge edge1 = expr2();
			MiniDfgOp binop = new MiniDfgOp(op);
			binop.addInEdge(edge0);
			binop.addInEdge(edge1);
			edge0 = new MiniDfgEdge();
			edge0.changeProducer(binop);
		}
	}

	private MiniDfgEdge expr2() throws IOException, MiniEvalException
	{
		// Comparisons bind tighter than the bitwise operators above, so "a < b & c" groups as (a <
		// b) & c, and "a < b < c" becomes LESSTHAN(LESSTHAN(a, b), c).
		MiniDfgEdge edge0 = expr3();
		while (true)
		{
			OPERATOR op = null;
			switch (this.tk.type)
			{
				case LESSTHAN:
					op = OPERATOR.LESSTHAN;
					break;
				case GREATERTHAN:
					op = OPERATOR.GREATERTHAN;
					break;
				case LESSTHANEQUAL:
					op = OPERATOR.LESSTHANEQUAL;
					break;
				case GREATERTHANEQUAL:
					op = OPERATOR.GREATERTHANEQUAL;
					break;
				case EQUALS:
					op = OPERATOR.EQUALS;
					break;
				case NOTEQUALS:
					op = OPERATOR.NOTEQUALS;
					break;
				default:
					return edge0;
			}
			this.tk = this.scanner.next();
			MiniDfgEdge edge1 = expr3();
			MiniDfgOp binop = new MiniDfgOp(op);
			binop.addInEdge(edge0);
			binop.addInEdge(edge1);
			edge0 = new MiniDfgEdge();
			edge0.changeProducer(binop);
		}
	}

	private MiniDfgEdge expr3() throws IOException, MiniEvalException
	{
		// For "1+2*3", term returns MULTIPLY(2, 3) as the right operand, giving ADD(1, MULTIPLY(2,
		// 3)); "a-b-c" gives MINUS(MINUS(a, b), c).
		MiniDfgEdge edge0 = term();
		while (true)
		{
			OPERATOR op = null;
			switch (this.tk.type)
			{
				case PLUS:
					op = OPERATOR.ADD;
					break;
				case CONCAT:
					op = OPERATOR.CONCAT;
					break;
				case MINUS:
					op = OPERATOR.MINUS;
					break;
				default:
					return edge0;
			}
			this.tk = this.scanner.next();
			MiniDfgEdge edge1 = term();
			MiniDfgOp binop = new MiniDfgOp(op);
			binop.addInEdge(edge0);
			binop.addInEdge(edge1);
			edge0 = new MiniDfgEdge();
			edge0.changeProducer(binop);
		}
	}

	private MiniDfgEdge term() throws IOException, MiniEvalException
	{
		MiniDfgEdge edge0 = factor();
		while (true)
		{
			OPERATOR op = null;
			switch (this.tk.type)
			{
				case TIMES:
					op = OPERATOR.MULTIPLY;
					break;
				case DIVIDE:
					op = OPERATOR.DIVIDE;
					break;
				case MOD:
					op = OPERATOR.MOD;
					break;
				default:
					return edge0;
			}
			this.tk = this.scanner.next();
			MiniDfgEdge edge1 = factor();
			MiniDfgOp binop = new MiniDfgOp(op);
			binop.addInEdge(edge0);
			binop.addInEdge(edge1);
			edge0 = new MiniDfgEdge();
			edge0.changeProducer(binop);
		}
	}

	private MiniDfgEdge factor() throws IOException, MiniEvalException
	{
		switch (this.tk.type)
		{
			case MINUS:
			{
				// Unary minus recurses into factor, so it binds tighter than any binary operator:
				// "-a*b" is MULTIPLY(UMINUS(a), b), and "--x" nests two UMINUS ops.
				this.tk = this.scanner.next();
				MiniDfgEdge edge0 = factor();
				MiniDfgOp unop = new MiniDfgOp(OPERATOR.UMINUS);
				unop.addInEdge(edge0);
				MiniDfgEdge edge1 = new MiniDfgEdge();
				edge1.changeProducer(unop);
				return edge1;
			}
			case LPAREN:
			{
				this.tk = this.scanner.next();
				// Parsing restarts at root, so a full ternary is allowed inside parentheses.
				MiniDfgEdge edge = root();
				if (this.tk.type != MiniSymbol.SYMBOL.RPAREN)
					throw new MiniEvalException("Expecting ')' got '" + this.tk + "'");
				this.tk = this.scanner.next();
				return edge;
			}
			case STRING_LITERAL:
			{
				MiniDfgEdge edge = MiniDfgEdge.createConstant((String) this.tk.value);
				this.tk = this.scanner.next();
				return edge;
			}
			case DECIMAL:
			{
				// A decimal literal is passed to createConstant as its string text, while an
				// integer literal is wrapped through MiniEvalValue.createValue.
				MiniDfgEdge edge = MiniDfgEdge.createConstant(((BigDecimal) this.tk.value).toString());
				this.tk = this.scanner.next();
				return edge;
			}
			case INTEGER:
			{
				MiniDfgEdge edge = MiniDfgEdge.createConstant(MiniEvalValue.createValue(((BigInteger) this.tk.value)));
				this.tk = this.scanner.next();
				return edge;
			}
			case ID:
			{
				String id = (String) this.tk.value;
				// The identifier is consumed first so that the token after it decides the form:
				// '(' makes a call, and anything else makes a variable read.
				this.tk = this.scanner.next();
				switch (this.tk.type)
				{
					case LPAREN:
						return call(id);
					default:
					{
						MiniDfgEdge edge = MiniDfgEdge.createConstant(id);
						// A variable read is a LOOKUP op whose only input is a constant edge
						// holding the name; ContainsVariables reads the name from that first
						// input.
						return MiniDfgEdge.createOp(OPERATOR.LOOKUP, edge);
					}
				}
			}
			default:
			{
				throw new MiniEvalException("Unexpected operator for factor '" + this.tk.type + "'");
			}
		}
	}

	private MiniDfgEdge call(String id) throws IOException, MiniEvalException
	{
		List<MiniDfgEdge> args = new LinkedList<MiniDfgEdge>();
		// Input 0 of the CALL op is the function name as a constant, and the parsed arguments
		// follow in source order, so "f()" yields a CALL with only the name.
		args.add(MiniDfgEdge.createConstant(id));
		// Consumes the '(' that factor left in tk.
		this.tk = this.scanner.next();
		while (this.tk.type != MiniSymbol.SYMBOL.RPAREN)
		{
			MiniDfgEdge arg = root();
			args.add(arg);
			// Consumes a comma before the next argument.
			if (this.tk.type == MiniSymbol.SYMBOL.COMMA)
			{
				this.tk = this.scanner.next();
			}
		}
		// Consumes the closing ')'. If the input ends before it, root reaches factor with EOF and
		// throws.
		this.tk = this.scanner.next();
		return MiniDfgEdge.createOp(OPERATOR.CALL, args.toArray(new MiniDfgEdge[0]));
	}
}
