/*
 * Lexes with one cursor, idx, that each next call moves past leading whitespace and one token, so
 * repeated calls walk the expression until EOF. Each token is chosen by its first character, with
 * at most two characters of lookahead through peek, which yields char 0 past the end. Quotes,
 * identifier starts, digits and operator characters are tried in that order; anything else is a
 * MiniEvalSyntaxException.
 */
package com.torrazo.etc.minieval2.parser;

import com.torrazo.etc.minieval2.parser.MiniSymbol.SYMBOL;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Splits a MiniEval expression into tokens, the tokens of minieval's MiniLex plus decimal
 * numbers: "1.5" is a DECIMAL while "1 . 5" concatenates two integers.
 */
class MiniLexer {
	private final String source;
	/**
	 * Index of the next unread character; it only grows and never passes source.length().
	 */
	private int idx = 0;

	MiniLexer(String source) {
		this.source = source;
	}

	private char peek(int ahead) {
		// char 0 marks the end of input
		return idx + ahead < source.length() ? source.charAt(idx + ahead) : (char) 0;
	}

	private static boolean isIdChar(char ch, boolean first) {
		return (first ? Character.isLetter(ch) : Character.isLetterOrDigit(ch)) || ch == '#' || ch == '_';
	}

	/**
	 * @return the next token, EOF at the end of the expression
	 * @throws MiniEvalSyntaxException for a character no token starts with, or an unterminated string
	 */
	public MiniSymbol next() throws MiniEvalSyntaxException {
		while (Character.isWhitespace(peek(0))) idx++;
		char ch = peek(0);
		int start = idx;
		// Checked after the whitespace skip, so an empty or all-blank expression gives EOF at
		// once.
		if (idx >= source.length()) return new MiniSymbol(SYMBOL.EOF, null);
		// Either quote opens a string that only the same quote closes, so a string in double
		// quotes can hold an apostrophe, as in "it's".
		if (ch == '"' || ch == '\'') {
			StringBuilder sb = new StringBuilder();
			idx++;
			while (peek(0) != ch) {
				// At the end peek gives char 0, which never equals the quote, so only this check
				// stops the loop.
				if (idx >= source.length())
					throw new MiniEvalSyntaxException("Unterminated string in '" + source + "'");
				// A backslash keeps the next character literally.
				if (peek(0) == '\\' && idx + 1 < source.length()) idx++;
				sb.append(source.charAt(idx++));
			}
			idx++;
			return new MiniSymbol(SYMBOL.STRING_LITERAL, sb.toString());
		}
		// "a_1#b" is one ID, since '#' and '_' count as letters here.
		if (isIdChar(ch, true)) {
			while (isIdChar(peek(0), false)) idx++;
			return new MiniSymbol(SYMBOL.ID, source.substring(start, idx));
		}
		if (Character.isDigit(ch)) {
			// Hex needs a hex digit after 0x: "0x1F" gives 31, while "0x" alone lexes as INTEGER 0
			// followed by ID x.
			if (ch == '0' && (peek(1) == 'x' || peek(1) == 'X') && Character.digit(peek(2), 16) >= 0) {
				idx += 2;
				while (Character.digit(peek(0), 16) >= 0) idx++;
				return new MiniSymbol(SYMBOL.INTEGER, new BigInteger(source.substring(start + 2, idx), 16));
			}
			while (Character.isDigit(peek(0))) idx++;
			// A dot is a decimal point only between digits: "1.5" is DECIMAL 1.5, but "1.x" gives
			// INTEGER 1 and then a CONCAT.
			if (peek(0) == '.' && Character.isDigit(peek(1))) {
				idx++;
				while (Character.isDigit(peek(0))) idx++;
				return new MiniSymbol(SYMBOL.DECIMAL, new BigDecimal(source.substring(start, idx)));
			}
			return new MiniSymbol(SYMBOL.INTEGER, new BigInteger(source.substring(start, idx)));
		}
		SYMBOL type;
		// The cursor passes the first operator character before the switch, so peek(0) there looks
		// at the second.
		idx++;
		switch (ch) {
			// Only two characters count, so "<<=" lexes as SHIFTLEFT and then a lone '=' that
			// fails.
			case '<': type = peek(0) == '=' ? SYMBOL.LESSTHANEQUAL : peek(0) == '<' ? SYMBOL.SHIFTLEFT : SYMBOL.LESSTHAN; break;
			case '>': type = peek(0) == '=' ? SYMBOL.GREATERTHANEQUAL : peek(0) == '>' ? SYMBOL.SHIFTRIGHT : SYMBOL.GREATERTHAN; break;
			// '=' and '!' exist only as "==" and "!="; alone they stay null and raise the error
			// below.
			case '=': type = peek(0) == '=' ? SYMBOL.EQUALS : null; break;
			case '!': type = peek(0) == '=' ? SYMBOL.NOTEQUALS : null; break;
			case '?': type = SYMBOL.QUESTIONMARK; break;
			case ':': type = SYMBOL.COLON; break;
			case ',': type = SYMBOL.COMMA; break;
			case '(': type = SYMBOL.LPAREN; break;
			case ')': type = SYMBOL.RPAREN; break;
			case '&': type = SYMBOL.AMPERSAND; break;
			case '|': type = SYMBOL.BAR; break;
			case '^': type = SYMBOL.HAT; break;
			case '+': type = SYMBOL.PLUS; break;
			case '-': type = SYMBOL.MINUS; break;
			case '.': type = SYMBOL.CONCAT; break;
			case '*': type = SYMBOL.TIMES; break;
			case '/': type = SYMBOL.DIVIDE; break;
			case '%': type = SYMBOL.MOD; break;
			default: type = null;
		}
		// start is where the bad character sits, e.g. 2 for '@' in "a @ b".
		if (type == null)
			throw new MiniEvalSyntaxException("Unexpected character '" + ch + "' at " + start + " in '" + source + "'");
		// The two-character operators take their second character too.
		if (type == SYMBOL.LESSTHANEQUAL || type == SYMBOL.SHIFTLEFT || type == SYMBOL.GREATERTHANEQUAL
				|| type == SYMBOL.SHIFTRIGHT || type == SYMBOL.EQUALS || type == SYMBOL.NOTEQUALS) idx++;
		return new MiniSymbol(type, source.substring(start, idx));
	}
}
