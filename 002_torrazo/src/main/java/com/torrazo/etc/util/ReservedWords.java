/*
 * Holds the VHDL reserved-word table as a public static array. EntityHDLWriter copies it into a
 * set and checks lowercased candidate identifiers against it, appending _1, _2 and so on until a
 * name is neither reserved nor used. Since the entries are lower case, callers must lowercase a
 * name before comparing.
 */
package com.torrazo.etc.util;

/**
 * Words that HDL identifiers must not take.
 */
public final class ReservedWords
{
	/** The reserved words of VHDL (IEEE 1076-1993), in lower case. */
	public static final String[] vhdlReservedWords = {
		"abs", "access", "after", "alias", "all", "and", "architecture", "array", "assert", "attribute",
		"begin", "block", "body", "buffer", "bus", "case", "component", "configuration", "constant",
		"disconnect", "downto", "else", "elsif", "end", "entity", "exit", "file", "for", "function",
		"generate", "generic", "group", "guarded", "if", "impure", "in", "inertial", "inout", "is",
		"label", "library", "linkage", "literal", "loop", "map", "mod", "nand", "new", "next", "nor",
		"not", "null", "of", "on", "open", "or", "others", "out", "package", "port", "postponed",
		"procedure", "process", "pure", "range", "record", "register", "reject", "rem", "report",
		"return", "rol", "ror", "select", "severity", "shared", "signal", "sla", "sll", "sra", "srl",
		"subtype", "then", "to", "transport", "type", "unaffected", "units", "until", "use",
		"variable", "wait", "when", "while", "with", "xnor", "xor"
	};

	/**
	 * The private constructor prevents instances, since the class only holds the static table.
	 */
	private ReservedWords()
	{
	}
}
