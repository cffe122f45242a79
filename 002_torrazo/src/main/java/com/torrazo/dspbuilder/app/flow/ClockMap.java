package com.torrazo.dspbuilder.app.flow;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clock domains of a system by name, in the model's order.
 */
public class ClockMap {
	private final Map<String, ClockInfo> infos = new LinkedHashMap<String, ClockInfo>();

	public void addClockInfo(ClockInfo info) {
		infos.put(info.getClockDomain(), info);
	}

	/**
	 * @return the domain's settings, or null for a domain the model does not have
	 */
	public ClockInfo getClockInfo(String clockDomain) {
		return infos.get(clockDomain);
	}

	public Collection<ClockInfo> getAllClockInfos() {
		return Collections.unmodifiableCollection(infos.values());
	}
}
