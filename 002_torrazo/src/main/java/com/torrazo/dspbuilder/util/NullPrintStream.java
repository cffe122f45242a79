/*
 * Print stream whose sink drops every byte, for places where output must be accepted but should go
 * nowhere.
 */
package com.torrazo.dspbuilder.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class NullPrintStream extends PrintStream {
	public NullPrintStream(){
		super(new OutputStream(){

			@Override
			public void write(int iIgnore) throws IOException {
			}

			@Override
			public void write(byte[] bIgnore) throws IOException {
			}});
	}
}
