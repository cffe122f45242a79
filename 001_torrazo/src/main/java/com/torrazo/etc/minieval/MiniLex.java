package com.torrazo.etc.minieval;

/**
 * Scans a minieval expression, splitting it into tokens
 *
 */
public class MiniLex 
{
	private String source;
	public int idx;
	public int type;
	public String strVal;
	
	/**
	 * Values for the type field, which describes the token last returned by next.
	 */
	final static public int UNKNOWN = 0;
	final static public int ID = 1;
	final static public int NUMBER = 2;
	final static public int STRING = 3;
	final static public int EOF = -1;
	
	/**
	 * Character currently being distinguished
	 */
	char ch;

	/**
	 * Constructs a new instance and starts scanning.
	 * @param source expression to be scanned
	 * @see #next()
	 */
	public MiniLex(String source) 
	{
		this.source = source;
		idx = 0;
		// Loads the first character so next always starts with ch holding the current character.
		getNext();
	}

	/**
	 * Reads the next source character
	 */
	private void getNext() 
	{
		if(idx<source.length())
		{
			ch = source.charAt(idx++);
		}
		else
		{
			// char 0 marks the end of input, so a NUL inside the source also ends scanning.
			ch = (char)0;
		}
	}
	
	/**
	 * Continues scanning and returns the next token (identifier, number, string or operator)
	 * @return next token, or an empty string at the end of the expression
	 */
	public String next()
	{
		type = UNKNOWN; strVal = "";
		StringBuffer sb = new StringBuffer();
		
		if(ch==(char)0)
		{
			type = EOF;
			return "";
		}
		
		// Whitespace is skipped before checking again for the end, so trailing blanks give "".
		while(Character.isWhitespace(ch)) { getNext(); }
		
		if(ch==(char)0)
		{
			type = EOF;
			return "";
		}
		
		if(ch=='"') //then string
		{
			sb.append(ch);
			getNext();
			// The token keeps its quotes and backslashes, and _factor strips them.
			while(ch!='"')
			{
				sb.append(ch);
				if(ch=='\\')
				{
					getNext();
					sb.append(ch);
				}
				getNext();
				// An unterminated string is returned without a closing quote and typed UNKNOWN.
				if(ch==(char)0)
				{
					type = UNKNOWN;
					return sb.toString();
				}
			}
			sb.append(ch);
			getNext();
			type = STRING;
		}
		else if(Character.isLetter(ch) || ch=='#' || (ch=='_') )
		{
			sb.append(ch);
			getNext();
			while(Character.isLetterOrDigit(ch) || ch=='#' || (ch=='_'))
			{
				sb.append(ch);
				getNext();
			}
			type = ID;
		}
		else if(Character.isDigit(ch))
		{
			int base = 10;
			
			sb.append(ch);
			getNext();
			
			// An x after the first digit switches to hex, so both "0x1F" and "5x3" are read as one
			// token.
			if(ch =='x' || ch =='X')
			{	
				sb.append(ch);
				getNext();
				base = 16;
			}
								
			while(Character.digit(ch, base)>=0)
			{
				sb.append(ch);
				getNext();
			}
			type = NUMBER;
		}
		
		else if(ch=='<')
		{
			sb.append(ch);
			getNext();
			if(ch=='=' || ch=='<')
			{
				sb.append(ch);
				getNext();
			}
		}
		
		else if(ch=='>')
		{
			sb.append(ch);
			getNext();
			if(ch=='=' || ch=='>')
			{
				sb.append(ch);
				getNext();
			}
		}
		
		else if(ch=='=' || ch=='!')
		{
			sb.append(ch);
			getNext();
			if(ch=='=')
			{
				sb.append(ch);
				getNext();
			}
		}
		
		else if(ch=='+' || ch=='-')
		{
			char sch = ch;
			sb.append(ch);
			getNext();
			// "++", "+=", "--" and "-=" form single tokens, so "1--2" is not read as 1 - -2.
			if(ch=='=' || ch==sch)
			{
				sb.append(ch);
				getNext();
			}
		}
		else
		{
			// Every other character, such as ?, :, (, comma or &, is a token of its own.
			sb.append(ch);
			getNext();
		}
		
		strVal = sb.toString();
		return sb.toString();
	}
}
