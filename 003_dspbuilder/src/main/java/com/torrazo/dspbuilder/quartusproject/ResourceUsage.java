/*
 * Gathers per-node resource counts, one value per resource type, and arranges them by Simulink
 * hierarchy. setResources stores each node's values by id in a map. It then resolves the id to a
 * Simulink path through the NodeNameMapper and, when that works, records a ModuleResourceUsage
 * holding the hierarchy names and the same values. A separately set ResourceSummary carries
 * overall percentages and the labels for the memory and DSP figures.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulink.SimulinkPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUsage {
	private List<String> resourceTypes;
	private List<ModuleResourceUsage> moduleResourceUsage;	
	private Map<String,List<String>> resourceMap;
	private NodeNameMapper nameMapper;
	private ResourceSummary summary;
	
	public ResourceUsage(List<String> resourceTypes,NodeNameMapper nameMapper) {
		moduleResourceUsage = new ArrayList<ModuleResourceUsage>();
		resourceMap = new HashMap<String,List<String>>();
		this.resourceTypes = resourceTypes;
		this.nameMapper = nameMapper;
	}



	
	/**
	 * Returns true if the node's Simulink path could be resolved
	 * Throws an exception if the number of values does not match the number of resource types
	 */
	public boolean setResources(String id, 
			List<String> resourceValues) throws DSPBuilderException {
		// Each value list must line up with resourceTypes; for example, three values are rejected
		// when four types were given.
		if (resourceValues.size() != resourceTypes.size()) {
			throw new DSPBuilderException();
		}
		// The values are stored before the path lookup, so an id whose path cannot be resolved
		// still appears in the resource map but not in the module list. A repeated id overwrites
		// its map entry but adds a further module entry.
		resourceMap.put(id,resourceValues);
		String simulinkPath;
		try {
			simulinkPath = nameMapper.getSimulinkPath(id);
		} catch (DSPBuilderException e) {
			return false;
		}
		
		
		List<String> heirarchyNames = new ArrayList<String>();
		SimulinkPath path = new SimulinkPath(simulinkPath);
		String name = path.getName();
		// Collects the name of the path and of each successive parent until an empty name comes
		// back, then reverses the list so the node's own name ends up last.
		while (!name.equals("")) {
			heirarchyNames.add(name);
			path = path.getParent();
			name = path.getName();
		}
		Collections.reverse(heirarchyNames);
		
		ModuleResourceUsage usage = new ModuleResourceUsage(heirarchyNames,resourceValues);
		moduleResourceUsage.add(usage);
		
		return true;
	}

	public Map<String,List<String>> getResourceMap() {
		return resourceMap;
	}



	public static class ModuleResourceUsage {
		private List<String> heirarchyNames;
		private List<String> resourceCounts;

		public ModuleResourceUsage(List<String> heirarchyNames,List<String> resourceCounts) {
			this.heirarchyNames = heirarchyNames;
			this.resourceCounts = resourceCounts;
		}

		public List<String> getHeirarchyNames() {
			return heirarchyNames;
		}

		public List<String> getResourceCounts() {
			return resourceCounts;
		}

		/**
		 * Because setResources reverses the collected names, the last hierarchy name is the node's
		 * own name.
		 */
		public String getModuleName() {
			return heirarchyNames.get(heirarchyNames.size()-1);
		}
	}


	public List<String> getResourceTypes() {
		return resourceTypes;
	}

	public List<ModuleResourceUsage> getModuleResourceUsage() {
		return moduleResourceUsage;
	}




	public void setSummary(ResourceSummary summary) {
		this.summary = summary;
	}



	public ResourceSummary getSummary() {
		return summary;
	}




	/**
	 * Plain holder filled through its setters; every field stays null until set.
	 */
	public static class ResourceSummary {
		private String memoryPercent;
		private String dspPercent;
		private String logicPercent;
		private ELabel memoryLabel;
		private ELabel dspLable;
		
		public String getDspPercent() {
			return dspPercent;
		}
		
		public void setDspPercent(String dspPercent) {
			this.dspPercent = dspPercent;
		}
		
		public String getLogicPercent() {
			return logicPercent;
		}
		
		public void setLogicPercent(String logicPercent) {
			this.logicPercent = logicPercent;
		}
		
		public String getMemoryPercent() {
			return memoryPercent;
		}
		
		public void setMemoryPercent(String memoryPercent) {
			this.memoryPercent = memoryPercent;
		}

		public ELabel getDspLable() {
			return dspLable;
		}

		public void setDspLable(ELabel dspLable) {
			this.dspLable = dspLable;
		}

		public ELabel getMemoryLabel() {
			return memoryLabel;
		}

		public void setMemoryLabel(ELabel memoryLabel) {
			this.memoryLabel = memoryLabel;
		}
		
		/**
		 * toString gives the display text; for example, BLOCK_RAM prints as Block RAM.
		 */
		public static enum ELabel {
			RAM 			("RAM"),
			BLOCK_RAM 		("Block RAM"),
			DSP 			("DSP"),
			MULTIPLIER 		("Multiplier");

			private String text;

			private ELabel(String text) {
				this.text = text;
			}

			@Override
			public String toString() {
				return text;
			}	
		
		}

		
	}
	
	
	
}
