package com.torrazo.etc.minieval2.parser;

/**
 * A token of a MiniEval expression. The value is a String for ID and STRING_LITERAL (without
 * quotes), a BigInteger for INTEGER, a BigDecimal for DECIMAL and the operator text otherwise;
 * null at EOF.
 */
public class MiniSymbol {

	public enum SYMBOL {
		EOF, ID, INTEGER, DECIMAL, STRING_LITERAL, QUESTIONMARK, COLON, COMMA, LPAREN, RPAREN,
		AMPERSAND, BAR, HAT, SHIFTLEFT, SHIFTRIGHT, LESSTHAN, GREATERTHAN, LESSTHANEQUAL, GREATERTHANEQUAL,
		EQUALS, NOTEQUALS, PLUS, MINUS, CONCAT, TIMES, DIVIDE, MOD
	}

	public final SYMBOL type;
	public final Object value;

	public MiniSymbol(SYMBOL type, Object value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? type.toString() : value.toString();
	}
}
