package com.torrazo.dspbuilder.common;

import com.torrazo.dspbuilder.gui.MatlabCommandCallback;
import com.torrazo.dspbuilder.quartusproject.DrcViolations;
import com.torrazo.dspbuilder.quartusproject.NodeNameMapper;
import com.torrazo.dspbuilder.quartusproject.ResourceUsage;
import com.torrazo.dspbuilder.quartusproject.TimingPath;
import com.torrazo.dspbuilder.simulation.extensions.IResourceReporter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a compilation's Quartus reports gave: resource usage and critical paths, handed on to the
 * model's resource blocks, and the design-rule violations.
 */
public class QuartusReportInfo {

    private final MatlabCommandCallback callback;
    private Map<IResourceReporter, String> resourceBlocks = Collections.emptyMap();
    private NodeNameMapper nodeNameMapper;
    private DrcViolations drcViolations;

    public QuartusReportInfo(MatlabCommandCallback callback) {
        this.callback = callback;
    }

    /**
     * @param resourceBlocks the model's resource blocks, each with its block name
     */
    public void setResourceBlocks(Map<IResourceReporter, String> resourceBlocks) {
        this.resourceBlocks = resourceBlocks;
    }

    /**
     * Resource usage and timing are read only when the model has resource blocks to show them.
     */
    public boolean isReportInfoRequired() {
        return !resourceBlocks.isEmpty();
    }

    public void setNodeNameMapper(NodeNameMapper nodeNameMapper) {
        this.nodeNameMapper = nodeNameMapper;
    }

    public void setResourceUsage(ResourceUsage resourceUsage) {
        for (IResourceReporter reporter : resourceBlocks.keySet()) {
            reporter.setResourceUsage(resourceUsage);
        }
    }

    public void setCriticalPaths(List<TimingPath> criticalPaths) {
        for (IResourceReporter reporter : resourceBlocks.keySet()) {
            reporter.setCriticalPaths(criticalPaths);
        }
    }

    public void setDrcViolations(DrcViolations drcViolations) {
        this.drcViolations = drcViolations;
    }

    /**
     * The violation counts of the last design-rule report, as the report gives them; null before
     * any report was read.
     */
    public String getCriticalViolationCount() {
        return drcViolations == null ? null : drcViolations.getSummary().getCriticalViolations();
    }

    public String getHighViolationCount() {
        return drcViolations == null ? null : drcViolations.getSummary().getHighViolations();
    }

    public String getMediumViolationCount() {
        return drcViolations == null ? null : drcViolations.getSummary().getMediumViolations();
    }
}
