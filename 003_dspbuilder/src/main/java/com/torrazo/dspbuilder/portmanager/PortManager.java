package com.torrazo.dspbuilder.portmanager;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;

import java.io.File;

/**
 * Class to combine Java native methods for the PortManager dynamic library.
 */
public final class PortManager {
	private native void nativeFinalize();
	
	/**
	 * Releases native state when the object is collected.
	 */
	protected void finalize() {
		nativeFinalize();
	}
	
	/**
	 * Accessed by the native library, so keep this field's name and type.
	 */
	private int tracker; // used by native code
	
	private static PortManager instance;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static PortManager getInstance(){
		if(instance == null){
			instance = new PortManager();
		}
		return instance;
	}

	/**
	 * A load failure is only printed. The object still exists, and native calls then throw
	 * UnsatisfiedLinkError.
	 */
	private PortManager() {
		try {
			File library = new File(DSPBuilderLocationInfo.getDSPBuilderBinDir(), System.mapLibraryName("PortManager"));
			System.load(library.getAbsolutePath());
		} catch (UnsatisfiedLinkError e) {
			System.err.println(e.getMessage());
		} catch (DSPBLocationException e) {
			System.err.println(e.getMessage());
		}
	}
	
	/**
	 * Check if the system configuration allows the jtag server to operate
	 */
	public native boolean checkOut();

	/**
	 * Perform any PC architecture specific shutdown.
	 */
	public native void checkIn();
}
