package com.torrazo.dspbuilder.librarian;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An implementation of the IVersion interface holding the version as an array of integers.
 * <pre>
 * Example of usage:
 * String versionAString = DSPBuilderStubVersion.serialiseIVersion(myObjectWithIVersion.getLibraryVersion());
 * IVersion myVersion = DSPBuilderStubVersion.deserialiseIVersion(myImportedString);
 * </pre>
 * 
 */
public class DSPBuilderStubVersion implements IVersion {

	/**
	 * Produces numbers separated by spaces with a trailing space, for example [3, 1, 2] gives "3 1
	 * 2 ". deserialiseIVersion reads that form back, since the tokenizer ignores extra spaces.
	 */
	public static String serialiseIVersion(final IVersion version) {
		return new DSPBuilderStubVersion(version).toSpaceString();
	}

	public static IVersion deserialiseIVersion(final String versionString) {
		return new DSPBuilderStubVersion(versionString);
	}

	/**
	 * The version number of this object.
	 */
	private int[] numbers = null;

	/**
	 * Constructor taking an int array as the version number
	 * 
	 * @param numbersArray
	 *            The version number
	 */
	DSPBuilderStubVersion(final int[] numbersArray) {
		// Keeps the given array, and getNumbers returns that same array, so later changes to it
		// show in this version.
		numbers = numbersArray;
	}

	/**
	 * A null version gives an empty array of numbers, which serialises to no numbers.
	 */
	DSPBuilderStubVersion(final IVersion versionToClone) {
		if (versionToClone != null) {
			numbers = versionToClone.getNumbers();
		} else {
			numbers = (new int[0]);
		}
	}

	/**
	 * Each token must be an int or a NumberFormatException is thrown. A string with no tokens
	 * gives a zero-length array.
	 */
	DSPBuilderStubVersion(final String spaceSeparatedString) {
		StringTokenizer stringTokenizer = new StringTokenizer(spaceSeparatedString, " ");
		List<Integer> parsedIntegers = new ArrayList<Integer>();
		while (stringTokenizer.hasMoreTokens()) {
			parsedIntegers.add(Integer.parseInt(stringTokenizer.nextToken()));
		}
		numbers = new int[parsedIntegers.size()];
		for (int i = 0; i < numbers.length; ++i) {
			numbers[i] = parsedIntegers.get(i);
		}
	}

	/**
	 * Get the version date. No date is held.
	 * 
	 * @return Always null
	 */
	@Override
	public Date getDate() {
		return null;
	}

	/**
	 * Return a long string representation of the version
	 * 
	 * @return The dot separated version string
	 */
	@Override
	public String getLongString() {
		return (toString());
	}

	/**
	 * An integer array of version integers. For example if the version information was stored as "3.1.2", the array would consist of the values [3, 1, 2] the extent of the array indicates how many numbers were specified.
	 * 
	 * @return The integer array whose contents indicate the version number.
	 */
	@Override
	public int[] getNumbers() {
		return numbers;
	}

	/**
	 * Return a short string representation of the version, with the numbers separated by spaces. For example "1 2 3 ".
	 * 
	 * @return The short version of this object.
	 */
	@Override
	public String getShortString() {
		return toSpaceString();
	}

	/**
	 * Every number is followed by a space, so [3, 1, 2] gives "3 1 2 ".
	 */
	public String toSpaceString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int n : getNumbers()) {
			stringBuilder.append(n + " ");
		}
		return stringBuilder.toString();
	}

	/**
	 * Provide a string representation of the component version.
	 * 
	 * @return A dot separated representation of this version
	 */
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int n : this.getNumbers()) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(".");
			}
			stringBuilder.append(n);
		}
		return stringBuilder.toString();
	}
}
