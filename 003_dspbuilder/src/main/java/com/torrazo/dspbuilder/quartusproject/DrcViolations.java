/*
 * Carries the result of a Design Assistant read: a summary of violation totals and, per severity
 * level, a map from rule class to the Simulink paths that broke it. The reader fills it through
 * the setters. Each map getter reads through that severity's DrcViolationMap, so it relies on the
 * matching setter having been called.
 */
package com.torrazo.dspbuilder.quartusproject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrcViolations {
	public static class DrcSummary {
		/**
		 * Totals are kept as the report's text, not as parsed numbers.
		 */
		private String criticalViolations;
		private String highViolations;
		private String mediumViolations;

		public String getCriticalViolations() {
			return criticalViolations;
		}
		public void setCriticalViolations(String criticalViolations) {
			this.criticalViolations = criticalViolations;
		}
		public String getHighViolations() {
			return highViolations;
		}
		public void setHighViolations(String highViolations) {
			this.highViolations = highViolations;
		}
		public String getMediumViolations() {
			return mediumViolations;
		}
		public void setMediumViolations(String mediumViolations) {
			this.mediumViolations = mediumViolations;
		}
	}

	public static class DrcViolationMap {

		/**
		 * Keyed by violation class; each list holds node paths in insertion order, duplicates
		 * included, while HashMap gives no order to the classes.
		 */
		private Map<String, List<String>> violationsMap;

		public DrcViolationMap() {
			this.violationsMap = new HashMap<String, List<String>>();
		}

		public void addViolation(String violationClass, String simulinkNode) {
			List<String> violatingNodes = null;

			violatingNodes = violationsMap.get(violationClass);
			// first violation of this class starts an empty list
			if (violatingNodes == null) {
				violatingNodes = new ArrayList<String>();
			}

			violatingNodes.add(simulinkNode);
			// The put matters only for a new class; for an existing class it stores the same list
			// again.
			violationsMap.put(violationClass, violatingNodes);
		}

		public Map<String, List<String>> getViolationsMap() {
			return violationsMap;
		}
	}

	private DrcSummary summary;
	private DrcViolationMap criticalViolations;
	private DrcViolationMap highViolations;
	private DrcViolationMap mediumViolations;

	/**
	 * Returns the map held inside, so changes the caller makes to it show in this object.
	 */
	public Map<String,List<String>> getCriticalViolationsMap (){
		return criticalViolations.getViolationsMap();
	}
	public Map<String,List<String>> getHighViolationsMap (){
		return highViolations.getViolationsMap();
	}	
	public Map<String,List<String>> getMediumViolationsMap (){
		return mediumViolations.getViolationsMap();
	}

	public void setSummary(DrcSummary summary) {
		this.summary = summary;
	}

	public DrcSummary getSummary() {
		return summary;
	}

	public void setCritical(DrcViolationMap violations) {
		this.criticalViolations = violations;

	}

	public void setHigh(DrcViolationMap violations) {	
		this.highViolations = violations;
	}

	public void setMedium(DrcViolationMap violations) {
		this.mediumViolations = violations;
	}
}
