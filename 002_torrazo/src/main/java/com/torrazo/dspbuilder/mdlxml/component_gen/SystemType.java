/*
 * Keeps clock domains, blocks and signals in three insertion-ordered lists that grow only through
 * the add methods. The getters return arrays built from the lists, so changing a returned array
 * leaves the lists untouched. SystemTypeDescriptor pairs each getter with its add method.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class SystemType: a block holding clock domains, blocks and the signals between them. */
public abstract class SystemType extends ComponentType implements java.io.Serializable {

	private java.util.ArrayList<Clockdomain> _clockdomainList = new java.util.ArrayList<Clockdomain>();
	private java.util.ArrayList<Block> _blockList = new java.util.ArrayList<Block>();
	private java.util.ArrayList<Signal> _signalList = new java.util.ArrayList<Signal>();

	public void addBlock(final Block vBlock) {
		this._blockList.add(vBlock);
	}

	public void addClockdomain(final Clockdomain vClockdomain) {
		this._clockdomainList.add(vClockdomain);
	}

	public void addSignal(final Signal vSignal) {
		this._signalList.add(vSignal);
	}

	/**
	 * An empty list gives a zero-length array, not null.
	 */
	public Block[] getBlock() {
		return this._blockList.toArray(new Block[0]);
	}

	public Clockdomain[] getClockdomain() {
		return this._clockdomainList.toArray(new Clockdomain[0]);
	}

	public Signal[] getSignal() {
		return this._signalList.toArray(new Signal[0]);
	}
}
