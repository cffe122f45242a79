/*
 * Stand-in for the JTAG server (a device that is not rebuilt). It reports the chains given by the
 * system property dspbuilder.jtag.chains, none by default. Form: chains separated by ';', each a
 * cable name, '=', then its devices separated by ',', each a name, ':' and its hexadecimal id, e.g.
 * "USB-Blaster [USB-0]=EP2C35:020B40DD,EPM240:020A10DD".
 */
package com.torrazo.jtag;

import java.util.ArrayList;
import java.util.List;

public class JtagDspbInterface {

	private static final JtagDspbInterface INSTANCE = new JtagDspbInterface();

	public static JtagDspbInterface getInstance() {
		return INSTANCE;
	}

	public List<IJtagChain> getChains() {
		List<IJtagChain> chains = new ArrayList<IJtagChain>();
		String setting = System.getProperty("dspbuilder.jtag.chains", "").trim();
		if (setting.isEmpty()) {
			return chains;
		}
		for (String chain : setting.split(";")) {
			String[] cableAndDevices = chain.split("=", 2);
			final String cable = cableAndDevices[0].trim();
			final List<IJtagDevice> devices = new ArrayList<IJtagDevice>();
			if (cableAndDevices.length > 1) {
				for (String device : cableAndDevices[1].split(",")) {
					String[] nameAndId = device.trim().split(":", 2);
					final String name = nameAndId[0];
					final long id = nameAndId.length > 1 ? Long.parseLong(nameAndId[1], 16) : 0;
					final int position = devices.size();
					devices.add(new IJtagDevice() {
						public long getDeviceId() { return id; }
						public String getName() { return name; }
						public int getPosition() { return position; }
					});
				}
			}
			chains.add(new IJtagChain() {
				public List<IJtagDevice> getDevices() { return devices; }
				public String toString() { return cable; }
			});
		}
		return chains;
	}
}
