package com.torrazo.dspbuilder.signaltap;

/**
 * Basic trigger condition of one bit; stpName is how the .stp condition text spells it (null for
 * don't care, which is left out of the condition).
 */
public enum ETriggerLevel {
	DONT_CARE("Don't Care", null),
	LOW("Low", "low"),
	HIGH("High", "high"),
	FALLING_EDGE("Falling Edge", "falling edge"),
	RISING_EDGE("Rising Edge", "rising edge"),
	EITHER_EDGE("Either Edge", "either edge");

	private final String displayName;
	private final String stpName;

	private ETriggerLevel(String displayName, String stpName) {
		this.displayName = displayName;
		this.stpName = stpName;
	}

	String getStpName() {
		return stpName;
	}

	static ETriggerLevel fromStpName(String stpName) throws StpException {
		for (ETriggerLevel level : values()) {
			if (stpName.equalsIgnoreCase(level.stpName)) {
				return level;
			}
		}
		throw new StpException("Unknown SignalTap II trigger level: " + stpName);
	}

	@Override
	public String toString() {
		return displayName;
	}
}
