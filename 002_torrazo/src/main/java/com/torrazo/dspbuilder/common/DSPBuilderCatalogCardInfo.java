package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/**
 * Class that contains the version and category related information of the DSP
 * Builder package
 */
public final class DSPBuilderCatalogCardInfo {

	/** The category of the DSP Builder package */
	public static final String DSPBUILDER_CATEGORY = "DSPBuilder 7.1 Components";

	/** The version to be used in the catalog card */
	private static final IVersion VERSION = new DSPBuilderVersion();

	/**
	 * ctor, hidden
	 * 
	 */
	private DSPBuilderCatalogCardInfo() {
		// do nothing
	}

	/**
	 * access to DSP Builder version.
	 * 
	 * @return the version
	 */
	public static IVersion getDSPBuilderVersion() {
		// Always the same shared instance, created once when the class is initialized.
		return VERSION;
	}
}
