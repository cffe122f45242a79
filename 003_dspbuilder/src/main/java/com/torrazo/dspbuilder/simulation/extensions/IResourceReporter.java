/*
 * Paired setters and getters for a block's resource usage and its list of critical timing paths,
 * both taken from the quartusproject package.
 */
package com.torrazo.dspbuilder.simulation.extensions;

import com.torrazo.dspbuilder.quartusproject.ResourceUsage;
import com.torrazo.dspbuilder.quartusproject.TimingPath;

import java.util.List;

public interface IResourceReporter {

    public void setResourceUsage(ResourceUsage resourceUsage);

    public ResourceUsage getResourceUsage();

    public void setCriticalPaths(List<TimingPath> criticalPaths);

    public List<TimingPath> getCriticalPaths();
}
