package com.torrazo.etc.minieval2.dataflow;

import com.torrazo.etc.minieval.MiniEvalException;

import java.math.BigInteger;

/**
 * Represents a value in MiniEval. It internally represents all data types as strings, but it provides conversion methods to return the data in alternative formats.
 */
public abstract class MiniEvalValue {
   private Object value;

   /**
    * Creates a new MiniEvalValue with the supplied string value.
    *
    * @param value
    *           The string value to use.
    * @return The new MiniEvalValue object.
    */
   public static MiniEvalValue createValue(String value) {
      return new MiniEvalDefaultValue(value);
   }

   /**
    * Creates a new MiniEvalValue with the supplied numeric value.
    *
    * @param value
    *           The numeric value to use.
    * @return The new MiniEvalValue object.
    */
   public static MiniEvalValue createValue(BigInteger value) {
      return new MiniEvalDefaultValue(value);
   }

   /**
    * Creates a new MiniEvalValue representing the supplied boolean value in MiniEval's format, where true = "1" and false = "0".
    *
    * @param value
    *           The boolean value to use.
    * @return The new MiniEvalValue object.
    */
   public static MiniEvalValue createBoolean(boolean value) {
      String valueStr = value ? "1" : "0";
      return new MiniEvalDefaultValue(valueStr);
   }

   @SuppressWarnings("hiding")
   protected MiniEvalValue(Object value) {
      this.value = value;
   }

   /**
    * Gets the underlying object representing this value.
    */
   public Object getValue() {
      return value;
   }

   /**
    * Converts this value into an integer and returns it. May throw an exception if the value is not an integer.
    */
   public abstract BigInteger getIntValue() throws MiniEvalException;

   /**
    * Gets this value as a string.
    */
   public String getStringValue() {
      return value.toString();
   }

   /**
    * Interprets the value as a boolean. Returns true if the value matches "1", false otherwise.
    */
   public boolean getBoolean() {
      // Only the exact string "1" is true; "01", "true" or "2" all read as false.
      if (getStringValue().equals("1")) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      return getStringValue();
   }

   private static class MiniEvalDefaultValue extends MiniEvalValue {
      /**
       * This caches the parsed number. It stays null until the first getIntValue call on a value
       * built from a string.
       */
      private BigInteger intValue = null;

      private MiniEvalDefaultValue(String value) {
         super(value);
      }

      private MiniEvalDefaultValue(BigInteger intValue) {
         // The decimal text is stored so that string output, equality and concatenation see the
         // same form as a string-built value; for example, 42 is stored as "42". The number is
         // kept as well, so it is never re-parsed.
         super(intValue.toString());
         this.intValue = intValue;
      }

      @Override
      public BigInteger getIntValue() throws MiniEvalException {
         if (intValue == null) {
            try {
               // The text is parsed as base 10 and may have a leading "+" or "-", but no spaces.
               // An empty or non-numeric string throws MiniEvalException and leaves the cache
               // null, so every later call throws again.
               intValue = new BigInteger(getStringValue());
            } catch (NumberFormatException e) {
               throw new MiniEvalException("Expected number got " + getValue());
            }
         }
         return intValue;
      }
   }
}
