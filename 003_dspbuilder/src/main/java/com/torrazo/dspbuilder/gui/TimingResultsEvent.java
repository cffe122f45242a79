/*
 * Carries a list of critical timing paths as an event; the constructor stores the given list
 * reference and the getter returns that same reference.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.IDSPBEvent;
import com.torrazo.dspbuilder.quartusproject.TimingPath;

import java.util.List;

public class TimingResultsEvent implements IDSPBEvent {
	private List<TimingPath> criticalPaths;

	public TimingResultsEvent(List<TimingPath> criticalPaths){
		this.criticalPaths = criticalPaths;
	}
	
	public List<TimingPath> getCriticalPaths(){
		return criticalPaths;
	}
}
