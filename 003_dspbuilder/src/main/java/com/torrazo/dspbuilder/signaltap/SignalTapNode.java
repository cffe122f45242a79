package com.torrazo.dspbuilder.signaltap;

import java.util.List;

/**
 * A SignalTap II node block of the model as found in the .stp file: its id, display name and bits.
 */
public class SignalTapNode {
	private final String name;
	private final int id;
	private final List<SignalTapBit> bits;

	public SignalTapNode(String name, int id, List<SignalTapBit> bits) {
		this.name = name;
		this.id = id;
		this.bits = bits;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public List<SignalTapBit> getBits() {
		return bits;
	}
}
