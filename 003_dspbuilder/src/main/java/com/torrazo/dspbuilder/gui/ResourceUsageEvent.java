package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.IDSPBEvent;
import com.torrazo.dspbuilder.quartusproject.ResourceUsage;

/**
 * Event token for sending resource usage to the GUI.
 *
 */

public class ResourceUsageEvent implements IDSPBEvent {
	/**
	 * Holds the reference that was passed in, with no copy and no null check.
	 */
	private ResourceUsage resourceUsage;

	public ResourceUsageEvent(ResourceUsage resourceUsage) {
		this.resourceUsage = resourceUsage;
	}

	public ResourceUsage getResourceUsage() {
		return resourceUsage;
	}

}
