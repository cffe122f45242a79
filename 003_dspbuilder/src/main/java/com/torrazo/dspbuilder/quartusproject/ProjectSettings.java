package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.etc.util.Pair;

import java.io.File;
import java.util.List;

/**
 *	Settings used when creating a new quartus project
 */
public class ProjectSettings {

	private String family;
	private String device;
	private boolean signalTapEnabled;
	private int stpDepth;
	/**
	 * Stored as given, not copied, so the caller's list is shared with getClocks().
	 */
	private List<Pair<String,Double>> clocks;
	private String stpClock;
	private boolean disableEarlyHDLGeneration;
	private File destinationHDLDir;

	/**
	 * Constructor
	 * @param family
	 * @param device
	 * @param signalTapEnabled true if you want SignalTap enabled
	 * @param stpDepth the STP buffer depth
	 * @param stpClock The name of the stp sample clock
	 * @param clocks The list of clocks.  The first string is the clock name, the second number is the clock period in seconds.
	 * @param disableEarlyHDLGeneration set to true if you do not need early HDL generation
	 */
	public ProjectSettings(String family, String device, boolean signalTapEnabled, int stpDepth, String stpClock,
			List<Pair<String,Double>> clocks, boolean disableEarlyHDLGeneration) {
		this.family = family;
		this.device = device;
		this.signalTapEnabled = signalTapEnabled;
		this.stpDepth = stpDepth;
		this.clocks = clocks;
		this.stpClock = stpClock;
		this.disableEarlyHDLGeneration = disableEarlyHDLGeneration;
		// Starts null; only setDestinationHDLDir sets it after construction.
		this.destinationHDLDir = null;
	}

	/**
	 * Constructor - disables early HDL generation
	 * @param family
	 * @param device
	 * @param signalTapEnabled true if you want SignalTap enabled
	 * @param stpDepth the STP buffer depth
	 * @param stpClock The name of the stp sample clock
	 * @param clocks The list of clocks.  The first string is the clock name, the second number is the clock period in seconds.
	 */
	public ProjectSettings(String family, String device, boolean signalTapEnabled, int stpDepth, String stpClock,
			List<Pair<String,Double>> clocks) {
		// This shorter form always passes true, so early HDL generation is disabled unless the
		// longer constructor is used.
		this(family, device, signalTapEnabled, stpDepth, stpClock,
			clocks, true);
	}
	
	public String getFamily() {
		return family;
	}

	public String getDevice() {
		return device;
	}

	public boolean isSignalTapEnabled() {
		return signalTapEnabled;
	}

	/**
	 * The value is returned unchecked; the constructor applies no range check.
	 */
	public int getStpDepth() {
		return stpDepth;
	}

	/**
	 * Each pair is a name and a period in seconds; ProjectWriter drops entries whose period is at
	 * or above its limit.
	 */
	public List<Pair<String,Double>> getClocks() {
		return clocks;
	}

	public String getStpClock() {
		return stpClock;
	}

	public boolean isEarlyHDLGenerationDisabled() {
		return disableEarlyHDLGeneration;
	}

	public File getDestinationHDLDir() {
		return destinationHDLDir;
	}

	public void setDestinationHDLDir(File destinationHDLDir) {
		this.destinationHDLDir = destinationHDLDir;
	}
	
}
