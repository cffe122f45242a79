/*
 * Formats numbers as fixed-width binary strings and turns a clock mask string into an integer.
 */
package com.torrazo.etc.genericentity.generators.vtools;

public class BusTool {

  public static String toString(int width, String value) {
    long v = Long.parseLong(value);
    return toString(width, v);
  }

  /**
   * Width 4 and value 5 pad "101" with a 0 to "0101". For value -3, the 64-bit two's-complement
   * string is cut to its low bits, "1101". Wider widths pad with the sign bit.
   */
  public static String toString(int width, long value) {
    String str = Long.toBinaryString(value);
    int len = str.length();
    String result;
    if (width > len) {
      StringBuffer sb = new StringBuffer("");
      String signExt = "0";
      if (value < 0) {
        signExt = "1";
      }
      for (int i=len; i<width; ++i) {
        sb.append(signExt);
      }
      sb.append(str);
      result = sb.toString();
    }
    else if (width < len) {
      result = str.substring(len-width, len);
    }
    else {
      result = str;
    }
    return result;
  }

  /**
   * Character i sets bit i, so "110" gives 1 + 2 = 3. Any character other than '1' counts as 0.
   */
  public static int convertClockMaskToInt (String clockMask) {
    int clockMaskValue=0;

    for (int i = 0; i < clockMask.length(); i++) {
        if (clockMask.charAt(i) == '1') {
            clockMaskValue+= (1 << i);
        }
    }
    return clockMaskValue;
}



}
