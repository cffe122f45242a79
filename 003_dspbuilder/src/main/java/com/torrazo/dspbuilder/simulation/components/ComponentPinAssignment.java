/*
 * Maps a component I/O block's pin locations onto the top-level port name taken from interfaceMap.
 * A STD_LOGIC block maps the port to its whole "location" string. A STD_LOGIC_VECTOR block gives
 * one entry per comma-separated location. For example, "A1, B2" on port "led" gives led[0]=A1 and
 * led[1]=B2. Blocks with no mapped port or another VHDL type yield an empty map.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;
import com.torrazo.dspbuilder.simulink.SimulinkPath;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

final class ComponentPinAssignment implements IPinAssignments{
	private ComponentBlockTemplate template;
	private IOBlock block;
	
	public ComponentPinAssignment(ComponentBlockTemplate template, 
			IOBlock ioBlock) {
		this.template = template;
		this.block = ioBlock;
	}

	public Map<String, String> getAssignments (Map<String, String> interfaceMap) throws DSPBuilderException {
		Map<String, String> assignments = new HashMap<String, String>();

		SimulinkPath path = new SimulinkPath(block.getName());
		// Looked up by the name from the block's SimulinkPath; no entry leaves the result empty.
		String portName = interfaceMap.get(path.getName());
		
		if (portName != null) {
			String locations = block.getParamMap().get("location");
			StringTokenizer locationTokens = new StringTokenizer(locations, ",");

			switch (block.getVHDLType()) {
			case STD_LOGIC:
				// The whole string is used untrimmed.
				assignments.put(portName, locations);
				break;
			case STD_LOGIC_VECTOR:
				int j =0;

				while (locationTokens.hasMoreTokens()) {
					// j is post-incremented, so bit indices start at 0 in location order; each
					// token is trimmed.
					assignments.put(portName+"["+j+++"]", locationTokens.nextToken().trim());
				}

				break;
			default:
				break;
			}
		}

		return assignments;
	}
}
