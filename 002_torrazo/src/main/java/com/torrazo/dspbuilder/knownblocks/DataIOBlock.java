/*
 * Abstract base for testbench data I/O blocks, storing file name, type name, width, HDL type and
 * reset latency as parameters. setDataIO fills all five from one DataIO through the individual
 * setters.
 */
package com.torrazo.dspbuilder.knownblocks;

import com.torrazo.dspbuilder.util.testbench.DataIO;

public abstract class DataIOBlock extends AbstractBlockType {
	public final static AbstractBlockType.Param<String> XFILE = new AbstractBlockType.Param<String>("XFILE", String.class);
	public final static AbstractBlockType.Param<String> DSPBTYPE = new AbstractBlockType.Param<String>("DSPBTYPE", String.class);
	public final static AbstractBlockType.Param<Integer> WIDTH = new AbstractBlockType.Param<Integer>("WIDTH", Integer.class);
	public final static AbstractBlockType.Param<String> HDLTYPE = new AbstractBlockType.Param<String>("HDLTYPE", String.class);
	public final static AbstractBlockType.Param<Integer> RESET_LATENCY = new AbstractBlockType.Param<Integer>("RESET_LATENCY", Integer.class);
	
	public void setWidth(int i) {
		setValue(WIDTH, i);
	}
	
	public void setFilename(String filename) {
		setValue(XFILE, filename);
	}
	
	public void setDSPBTYPE(String s) {
		setValue(DSPBTYPE, s);
	}
	
	public void setHDLTYPE(String s) {
		setValue(HDLTYPE, s);
	}
	
	public void setResetLatency(int latency) {
		setValue(RESET_LATENCY, latency);
	}
	
	public void setDataIO(DataIO dataio) {
		setWidth(dataio.getWidth());
		setFilename(dataio.getXfile());
		// Both type parameters come from the same type object: DSPBTYPE takes its toString and
		// HDLTYPE its VHDL type name.
		setDSPBTYPE(dataio.getType().toString());
		setHDLTYPE(dataio.getType().getVHDLType());
		setResetLatency(dataio.getResetLatency());
	}
}
