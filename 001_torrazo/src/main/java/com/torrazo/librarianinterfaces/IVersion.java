package com.torrazo.librarianinterfaces;

import java.util.Date;

/**
 * Version of a library, bundle or entity.
 */
public interface IVersion {

	/**
	 * @return the version numbers, major first
	 */
	int[] getNumbers();

	String getLongString();

	String getShortString();

	/**
	 * @return the date the version was first made public
	 */
	Date getDate();
}
