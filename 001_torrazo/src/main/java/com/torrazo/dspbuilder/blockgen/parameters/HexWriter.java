package com.torrazo.dspbuilder.blockgen.parameters;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.List;

class HexWriter {

	// outputs a list of BigIntegers into a Hex format
	// each record starts with the byte width of the data values

	static void writeHexFile (PrintWriter os, List<BigInteger> data, int bitWidth) {

		// Rounds up to whole bytes, e.g. bitWidth 12 gives 2 bytes, written as "02".
		int byteWidth = (bitWidth + 7) / 8;
		String width = asHex(byteWidth,2);

		for (int idx = 0; idx < data.size(); idx++) {
			BigInteger b = BigInteger.ZERO;
			if (data.get(idx) != null) {
				b = data.get(idx);
			}

			// The record holds the byte count, a 4-digit address (the list index), type "00", then
			// byteWidth*2 data digits.
			String nextLine = width + asHex(idx,4) + "00" + asHex(b,byteWidth * 2);  // create the line without :
			String checkStr = asHex(checkSum(nextLine),2);  // append checksum immediately with no space
			os.println(":" + nextLine + checkStr);
		}

		os.println(":00000001ff"); // end-of-file record

	}

	/**
	 * Here nBytes is a count of hex digits. Only the last nBytes digits are kept, and
	 * Long.toHexString gives lowercase digits.
	 */
	private static String asHex (long idx,int nBytes) {
		String nLeadingZeros = "00000000000000000000000000000000000000000000000000";
		String idxStr = nLeadingZeros + Long.toHexString(idx);

		String hexString = idxStr.substring(idxStr.length() - nBytes,idxStr.length());
		return hexString;
	}

		// converts the BigInteger b to a hex string of length nBytes

	private static String asHex (BigInteger b,int nBytes) {
		StringBuffer hexString = new StringBuffer();
		for (int idx = 0; idx < nBytes; idx++) {
			// Because shiftRight is arithmetic, negative values come out as two's complement, e.g.
			// -1 with 4 digits gives "FFFF".
			BigInteger value = b.shiftRight((nBytes - 1 - idx) * 4);
			value = value.and(BigInteger.valueOf(0xF));
			int digit = value.intValue();
			if (digit < 10) {
				hexString.append((char)('0' + digit));
			} else {
				hexString.append((char)('A' + digit - 10));
			}
		}
		return hexString.toString();
	}

		// adds all the bytes found in a string representing hex data
		// hexString should be an even length
		// returns the checksum

	private static int checkSum (String hexString) {
		if ((hexString.length() & 0x1) != 0) {
			throw new Error("chesksum String is not at even length");
		}

		int checkSum = 0;
		for (int idx = 0; idx < hexString.length(); idx = idx + 2) {
			String byteString = hexString.substring(idx,idx+2);
			checkSum = checkSum + Integer.valueOf(byteString,16);
		}
		// This is the two's complement of the byte sum, e.g. bytes 02 00 00 00 01 23 sum to 0x26,
		// giving 0xDA.
		int useCheckSum = (~checkSum + 1) & 0xFF;

		return useCheckSum;
	}
}
