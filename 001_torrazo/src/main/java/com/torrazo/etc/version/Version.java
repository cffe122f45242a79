package com.torrazo.etc.version;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Static factory class giving tools for versioning
 */
public final class Version
{
   /**
    * Gives you back the current version
    * @return The current version
    */
   public static IVersion getCurrentVersion()
   {
      return createVersion(new GregorianCalendar(2011, 11,14).getTime(),
         "Altera 13.1", "13.1", 13,1);
   }

   /**
    * Creates a version object with a set of numbers
    * @param numbers Ties incremental versions together
    * @return Constructed IVersion
    */
   public static IVersion createVersion(int... numbers)
   {
      // No numbers gives null rather than an empty version.
      if (numbers == null || numbers.length == 0)
         return null ;
      String version = serialise(numbers) ;
      // The serialised numbers serve as both descriptions, and the date stays null. For example,
      // 7, 2 gives "7.2" for each.
      return new VersionInternal(null, version, version, numbers) ;
   }

   /**
    * Creates a version object with all of this information
    * @param date Date of creation
    * @param longDescription Human readable version (i.e. "Altera DSP Builder 7.2")
    * @param shortDescription Short version
    * @param numbers Ties incremental versions together
    * @return Constructed IVersion
    */
   public static IVersion createVersion(Date date, String longDescription, String shortDescription, int... numbers)
   {
      if (numbers == null || numbers.length == 0)
         return null ;
      return new VersionInternal(date, longDescription, shortDescription, numbers) ;
   }

   /**
    * Converts an IVersion into a string
    * @param version the version to serialise
    * @return the encoded version
    */
   public static String serialise(IVersion version)
   {
      if (version == null)
         return "" ;
      return serialise(version.getNumbers()) ;
   }
   
   private static String serialise(int... numbers)
   {
      if (numbers == null || numbers.length == 0)
         return "" ;
      // Each number is followed by a dot, then the last dot is cut: {13, 1} gives "13.1." and then
      // "13.1".
      StringBuffer sb = new StringBuffer() ;
      for (int i : numbers)
         sb.append(i).append(".") ;
      sb.setLength(sb.length() - 1);
      return sb.toString() ;
   }

   /**
    * Extracts an IVersion from a serialised version
    * @param serialisedVersion the version to parse
    * @return the parsed IVersion or null if not compatible
    */
   public static IVersion deserialise(String serialisedVersion)
   {
      if (serialisedVersion == null)
         return null ;
      // Only a leading digit is checked. Every dot-separated part must then parse as an int, so
      // "13.1" gives {13, 1}.
      if (!serialisedVersion.matches("(?s)[0-9].*"))
         return null ;
      String[] splits = serialisedVersion.split("[.]") ;
      int[] numbers = new int[splits.length] ;
      try
      {
         for (int i = 0 ;  i < splits.length ; i++)
            numbers[i] = Integer.parseInt(splits[i]) ;
      }
      catch (NumberFormatException e)
      {
         return null ;
      }
      // The input string is kept as both descriptions rather than re-serialised. So "013.1" keeps
      // its leading zero there, while toString gives "13.1".
      return new VersionInternal(null, serialisedVersion, serialisedVersion, numbers) ;
   }

   private static class VersionInternal implements IVersion
   {
      private Date date ;
      private String longString, shortString ;
      private int[] numbers ;

      private VersionInternal(Date date, String longString, String shortString, int... numbers)
      {
         this.date = date ;
         this.longString = longString ;
         this.shortString = shortString ;
         this.numbers = numbers ;
      }

      public Date getDate()
      {
         return date;
      }

      public String getLongString()
      {
         return longString;
      }

      public int[] getNumbers()
      {
         return numbers;
      }

      public String getShortString()
      {
         return shortString;
      }

      @Override
      public String toString()
      {
         return serialise(this) ;
      }
   }

}
