/* Stand-in for the JTAG server's chain (a cable with its devices): see JtagDspbInterface. */
package com.torrazo.jtag;

import java.util.List;

public interface IJtagChain {

	List<? extends IJtagDevice> getDevices();

	/** The cable's name. */
	String toString();
}
