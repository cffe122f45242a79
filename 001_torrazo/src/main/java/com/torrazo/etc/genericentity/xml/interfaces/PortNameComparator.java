package com.torrazo.etc.genericentity.xml.interfaces;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 * Frequently it is useful to compare two port names.
 * 
 * This class implements the comparator interface to allow for a
 * natural comparison of port names.
 * 
 * The goal is that a set of numbered ports (like a foo0_bits, foo1_bits) will
 * sort into a numerical order (for consistence with what one might hand
 * create in an alias file).
 *
 */
class PortNameComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
   public int compare(final String src, final String dst) {

		int srcIdx = 0;
		int srcEnd = src.length();
		int dstIdx = 0;
		int dstEnd = dst.length();
		
		// Digit runs are compared by numeric value, so "foo2" sorts before "foo10". "foo01" and
		// "foo1" compare equal.
		while ((srcIdx < srcEnd) && (dstIdx < dstEnd)) {
			char srcChar = src.charAt(srcIdx);
			char dstChar = dst.charAt(dstIdx);

			// both strings have digits at the current index... we don't
			// compare the digits as chars, but rather we read out all the
			// digits into integers and compare the integers.
			if ((Character.isDigit(srcChar) && Character.isDigit(dstChar))) {
				// The whole digit run is read before comparing, so we
				// don't bail out as soon as we find differing digits.
				
				int srcInt = srcChar - '0';
				int dstInt = dstChar - '0';
				
				while (++srcIdx < srcEnd && Character.isDigit(srcChar = src.charAt(srcIdx))) {
					srcInt *= 10;
					srcInt += srcChar - '0';
				}

				while (++dstIdx < dstEnd && Character.isDigit(dstChar = dst.charAt(dstIdx))) {
					dstInt *= 10;
					dstInt += dstChar - '0';
				}

				if (srcInt != dstInt) {
					return srcInt - dstInt;
				}
			} else {
				// at least one character is not a digit, so we'll just compare
				// them as chars.

				// check plain char equality first, then compare the two
				// chars ignoring case.
				if (srcChar != dstChar) {
					// Case is ignored. For 'a' against 'B', both upper-case tests differ, and the
					// result is 'a' - 'b', which is negative.
					srcChar = Character.toUpperCase(srcChar);
					dstChar = Character.toUpperCase(dstChar);

					if (srcChar != dstChar) {
						srcChar = Character.toLowerCase(srcChar);
						dstChar = Character.toLowerCase(dstChar);
						if (srcChar != dstChar) {
							return srcChar - dstChar;
						}
					}
				}
				srcIdx++;
				dstIdx++;
			}
		}

		// When one name runs out, the shorter one sorts first: "foo" against "foo_bits" gives 0 -
		// 1 = -1. Two names that both run out together compare equal.
		return ((dstIdx == dstEnd) ? 1 : 0) - ((srcIdx == srcEnd) ? 1 : 0);
	}
}
