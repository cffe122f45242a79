/*
 * Holds the resource usage and critical timing paths that other code sets on it, and exposes them
 * through its IResourceReporter extension.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.quartusproject.ResourceUsage;
import com.torrazo.dspbuilder.quartusproject.TimingPath;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.extensions.IResourceReporter;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

import java.util.Collections;
import java.util.List;

public class ResourceUsageBlock extends Block implements IResourceReporter {
	private ResourceUsage resourceUsage;
	private List<TimingPath> criticalPaths;
	
	public ResourceUsageBlock(BlockTemplate template, String name) {
		super(template, name);
		
		this.addExtension(IResourceReporter.class, this);
	}
	
	@Override
	public void setResourceUsage(ResourceUsage usage) {
		this.resourceUsage = usage;
	}

	@Override
	public ResourceUsage getResourceUsage() {
		return resourceUsage;
	}
	
	@Override
	public void setCriticalPaths(List<TimingPath> paths) {
		this.criticalPaths = paths;
	}

	@Override
	public List<TimingPath> getCriticalPaths() {
		// Before any paths are set, callers get an empty list instead of null.
		if (criticalPaths == null)
			return Collections.emptyList();
		return criticalPaths;
	}
	
}
