package com.torrazo.dspbuilder.signaltap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps Quartus II node names to the bits of the model's SignalTap II node blocks. The HDL of a
 * node block with id N names its signal stp_node_N, so a Quartus name such as
 * "top:inst|stp_node_5[3]" is bit 3 of node 5; a one-bit signal has no index.
 */
public final class QuartusStpNodeMapping {

	/** Filter that finds the node blocks' signals among the Quartus II names. */
	public static final String NODE_FILTER = "*stp_node_*";

	private static final Pattern NODE = Pattern.compile("(?:.*\\|)?stp_node_(\\d+)(?:\\[(\\d+)\\])?");

	private QuartusStpNodeMapping() {
	}

	/**
	 * @param position the name's index in its signal vector
	 * @return the bit, or null when the name is not a node block's signal
	 */
	public static Bit getBit(String quartusName, int position) {
		Matcher m = NODE.matcher(quartusName);
		if (!m.matches()) {
			return null;
		}
		int bitIndex = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		return new Bit(Integer.parseInt(m.group(1)), bitIndex, position);
	}

	/**
	 * A bit of a node; equal bits have the same node id and bit index, whatever their position.
	 */
	public static class Bit {
		private final int id;
		private final int bitIndex;
		private final int position;

		/**
		 * @param position index in the .stp signal vector, -1 if not known
		 */
		public Bit(int id, int bitIndex, int position) {
			this.id = id;
			this.bitIndex = bitIndex;
			this.position = position;
		}

		public int getId() {
			return id;
		}

		public int getBitIndex() {
			return bitIndex;
		}

		public int getPosition() {
			return position;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Bit && ((Bit) obj).id == id && ((Bit) obj).bitIndex == bitIndex;
		}

		@Override
		public int hashCode() {
			return 31 * id + bitIndex;
		}
	}
}
