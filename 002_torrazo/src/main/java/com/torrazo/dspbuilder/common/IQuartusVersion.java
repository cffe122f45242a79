package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/**
 * Allows classes in core and other packages to get access to Quartus
 * version information.
 */
public interface IQuartusVersion {
	
	/**
	 * QVersion reads these at construction. ALTERA_MINI_VERSION must be dot-separated integers.
	 */
	public final static String ALTERA_BUILD_VERSION = "Build 162";
	public final static String ALTERA_BUILD_DATE = "10/23/2013";
	public final static String ALTERA_MINI_VERSION = "13.1";
	/**
	 * QVersion uses the service-pack fields only when both are non-empty.
	 */
	public final static String ALTERA_SERVICE_PACK = "";
	public final static String ALTERA_SERVICE_PACK_BUILD_DATE = "%%sp_date%%";
	
	public IVersion getQuartusVersion();
}
