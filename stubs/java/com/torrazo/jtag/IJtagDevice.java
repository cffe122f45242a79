/* Stand-in for the JTAG server's device (a host device): see JtagDspbInterface. */
package com.torrazo.jtag;

public interface IJtagDevice {

	long getDeviceId();

	String getName();

	/** Zero-based position of the device on its chain. */
	int getPosition();
}
