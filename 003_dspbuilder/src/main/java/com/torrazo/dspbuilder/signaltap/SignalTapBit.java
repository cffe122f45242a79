package com.torrazo.dspbuilder.signaltap;

/**
 * One bit of a SignalTap II node and its trigger level.
 */
public class SignalTapBit {
	private final int bitIndex;
	private final ETriggerLevel triggerLevel;

	public SignalTapBit(int bitIndex, ETriggerLevel triggerLevel) {
		this.bitIndex = bitIndex;
		this.triggerLevel = triggerLevel;
	}

	public int getBitIndex() {
		return bitIndex;
	}

	public ETriggerLevel getTriggerLevel() {
		return triggerLevel;
	}
}
