package com.torrazo.etc.genericentity;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Date;

/**
 * This class implements the methods for {@link IVersion} interface
 * versions are dictionary ordered (X.X.X.X.X)
 * and indifferent to length (X == X.0 == X.0.0 == X.0.0.0...)
 */
@Deprecated
public class VersionImpl implements Comparable<IVersion>, IVersion {

    /**
     * Negative means newer, so sorting with compareTo puts the newest version first.
     */
    public static final int NEWERTHAN = -1;
    public static final int SAMEAS = 0;
    public static final int OLDERTHAN = 1;
    private int[] versionNumbers = null;
    String shortString;
    String longString;
    Date date = null;

    public VersionImpl(String shortString, String longString, Date date, int... versionNumbers) {
        init(versionNumbers, shortString, longString, date);
    }

    private void init(int[] versionNumbers, String shortString, String longString, Date date) {
        // The array is stored without copying. Changing it later, or changing the array getNumbers
        // returns, alters ordering and hash.
        if (versionNumbers == null) {
            throw new NullPointerException("Null build number array passed");
        }
        if (date == null) {
            // A missing date becomes the epoch, so getDate never returns null.
            date = new Date(0);
        }

        this.versionNumbers = versionNumbers;
        this.shortString = shortString;
        this.longString = longString;
        this.date = date;
    }

    @Override
    public String toString() {
        return longString;
    }

    /**
     * Returns the given array if it already has length "to", otherwise a new array
     * of length "to" holding its elements padded with zeros.
     */
    private static int[] copyTo(int[] from, int to) {
        int initialLength = from.length;
        if (from.length == to) {
            return from;
        } else {
            // Example: [1, 2] padded to 4 gives [1, 2, 0, 0]. "to" must not be shorter than the
            // input.
            int[] bigger = new int[to];
            System.arraycopy(from, 0, bigger, 0, initialLength);
            for (int i = initialLength; i < to; i++) {
                bigger[i] = 0;
            }
            return bigger;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // Only the numbers count; strings and dates are ignored, so 1 equals 1.0.0. A null or
        // non-IVersion argument gives false, but an IVersion without numbers throws
        // IllegalArgumentException.
        if (o instanceof IVersion) {
            ret = compareTo(this, (IVersion) o) == SAMEAS;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int ret = 0;
        // Trailing zeros are ignored so that versions equal by compareTo hash alike
        int length = versionNumbers.length;
        while (length > 0 && versionNumbers[length - 1] == 0) {
            length--;
        }
        // Example: [1, 2, 0] and [1, 2] both hash to 12.
        for (int i = 0; i < length; i++) {
            ret = (ret * 10) + versionNumbers[i];
        }
        return ret;
    }

    /**
     * Returns the complete structure of version numbers
     * @return The version numbers as an array of integers in which the left-most element indicates
     * 			the major version, the second element indicates the first sub-version, etc.
     */
    @Override
    public int[] getNumbers() {
        return versionNumbers;
    }

    /**
     * Returns a string representing this version in detail.
     * @return The human readable version string
     */
    @Override
    public String getLongString() {
        return longString;
    }

    /**
     * Returns a minimal string representing this version.
     * @return The minimal version string
     */
    @Override
    public String getShortString() {
        return shortString;
    }

    /**
     *	Returns the publication date of the version
     *	@return the date that this library or bundle or entity was first made public.
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * Comparator for ordering Versions which ignores length.
     * Version 1.0.1 is newer than 1.0, but 1.0 is identical to 1.
     * The same instance (or two nulls) compare as equal; otherwise a null argument
     * or a version without numbers is illegal.
     *
     * @param o1 the first version
     * @param o2 the other version
     * @return 	returns VersionImpl.NEWERTHAN iff 'o1' is newer than 'o2'
     * 			returns VersionImpl.SAMEAS iff they are of the same version (which may differ by version format)
     * 			returns VersionImpl.OLDERTHAN iff 'o1' is older than 'o2'
     */
    public static int compareTo(IVersion o1, IVersion o2) {
        int ret = SAMEAS;

        // This also makes two nulls equal.
        if (o1 == o2) {
            // quick success
            return ret;
        }

        if (o1 == null || o2 == null) {
            throw new IllegalArgumentException("The one of the specified arguments is not of the correct format");
        }

        int[] o1int = o1.getNumbers();
        int[] o2int = o2.getNumbers();

        if ((o1int != null) && (o2int != null)) {
            // Compare each of the version numbers. If a given version
            // has fewer parts than the other, use fake zeroes.
            if (o1int.length != o2int.length) {
                // Example: 1.0.1 against 1.0 compares [1, 0, 1] with [1, 0, 0], and the third part
                // makes the result NEWERTHAN.
                int arrLength = Math.max(o1int.length, o2int.length);
                o1int = copyTo(o1int, arrLength);
                o2int = copyTo(o2int, arrLength);
            }
            for (int i = 0; i < Math.max(o1int.length, o2int.length); i++) {
                if (o1int[i] == o2int[i]) {
                    continue;
                }
                if (o1int[i] > o2int[i]) {
                    // A larger part means o1 is newer, hence -1.
                    ret = NEWERTHAN;
                } else {
                    ret = OLDERTHAN;
                }
                // The first differing part decides the order
                break;
            }
        } else {
            throw new IllegalArgumentException("The one of the specified arguments is not of the correct format");
        }


        return ret;
    }

    /*
     * OBSOLETE Constructor and methods
     */
    /**
     * Constructs a version from a version string, date, and build number
     * @param versionNumber the version string, must be in format "x.x.x", where each 'x' is a non-negative integer
     * @param versionDate the release date for this version string
     * @param buildNumber the internal build number associated with this version
     * @deprecated No longer supported
     */
    @Deprecated
    public VersionImpl(String versionNumber, Date versionDate, int buildNumber) {
        if (versionNumber == null) {
            throw new NullPointerException("Null string passed");
        }

        try {
            // init also swaps a null date for the epoch. Both display strings are the raw input.
            init(fromString(versionNumber), versionNumber, versionNumber, versionDate);
        } catch (NumberFormatException numberFormatException) {
            throw new IllegalArgumentException("There were problems parsing the version string: ", numberFormatException);
        }

        // Field initializers run before this body wherever they sit in the file, so these
        // assignments stand.
        this.buildNumber = buildNumber;
        this.versionString = versionNumber;
    }
    /**
     * The version string passed to the obsolete constructor.
     */
    @Deprecated
    private String versionString = null;
    /**
     * The internal build number of this version
     */
    @Deprecated
    int buildNumber = 0;

    /**
     *	Returns the version number
     *	@return the version number
     *	@deprecated No longer supported
     */
    @Deprecated
    public String getVersionNumber() {
        // Null for versions made by the other constructor.
        return versionString;
    }

    /**
     *	Returns the build number
     *	@return the build number
     *	@deprecated No longer supported
     */
    @Deprecated
    public int getBuildNumber() {
        return buildNumber;
    }

    /**
     *	Returns the publication date of the version
     *	@return the date that this library or bundle or entity was first made public.
     * @deprecated No longer supported
     */
    @Deprecated
    public Date getBuildDate() {
        return date;
    }
    /**
     * @deprecated No longer supported
     */
    @Deprecated
    public int compareTo(IVersion o) {
        // A null argument throws IllegalArgumentException.
        return compareTo(this, o);
    }

    @Deprecated
    private static int[] fromString(String Version) throws NumberFormatException {
        int[] ret = null;

        if (Version == null || Version.length() < 1) {
            throw new NumberFormatException("Version String is empty");
        } else {
            // Split the version string into the array
            // so we can get the components of the string
            String[] str = Version.split("\\.", -1);
            ret = new int[str.length];

            for (int i = 0; i < str.length; i++) {
                ret[i] = Integer.parseInt(str[i]);
                // parseInt accepts a leading minus, so negative parts are rejected here.
                if (ret[i] < 0) {
                    throw new NumberFormatException("Version string contains negative numbers.");
                }
            }
        }

        return ret;
    }
}
