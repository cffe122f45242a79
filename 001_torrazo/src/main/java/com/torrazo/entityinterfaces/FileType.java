package com.torrazo.entityinterfaces;

/**
 * Kinds of files a generator writes.
 */
public enum FileType {
	VHDL, VERILOG, OCP, HEX
}
