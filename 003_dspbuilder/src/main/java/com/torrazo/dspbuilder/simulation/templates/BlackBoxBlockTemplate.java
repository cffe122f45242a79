/*
 * Creates the input and output ports of a black-box block from whitespace-separated lists held in
 * the symbol table, with one token per port in each list. populatePorts reads the names, widths,
 * fraction widths and type letters for both directions, plus delay flags for inputs only. It hands
 * each set to createPorts, which parses the tokens in step and then adds one port per parsed
 * entry.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.etc.minieval.IMiniEval;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BlackBoxBlockTemplate extends AbstractBlackBoxTemplate {

	@Override
	public void populatePorts(Block block, IMiniEval eval, DSPBSymbolTable table) throws DSPBuilderException {
		String inNames = table.get("inNames");
		String inBwls = table.get("inBwls");
		String inBwrs = table.get("inBwrs");
		String inTypes = table.get("inTypes");
		String inDelayed = table.get("inDelayed");

		String outNames  = table.get("outNames");
		String outBwls   = table.get("outBwls");
		String outBwrs   = table.get("outBwrs");
		String outTypes  = table.get("outTypes");

		createPorts(block, ExtendedDirection.INPORT, inNames, inBwls, inBwrs, inTypes, inDelayed);
		createPorts(block, ExtendedDirection.OUTPORT, outNames, outBwls, outBwrs, outTypes, null);
	}

	private void createPorts(Block block, ExtendedDirection direction, String names, String wls, String wrs, String types, String delayed) throws DSPBuilderException {
		List<String> portNames = new ArrayList<String>();
		List<Boolean> delayedFlags = new ArrayList<Boolean>();
		List<DSPBuilderType> dspbTypes = new ArrayList<DSPBuilderType>();
		DSPBuilderType lastType;

		StringTokenizer namesToken = new StringTokenizer(names);
		StringTokenizer wlsToken = new StringTokenizer(wls);
		StringTokenizer wrsToken = new StringTokenizer(wrs);
		StringTokenizer typesToken = new StringTokenizer(types);
		StringTokenizer delayedToken =  delayed == null ? null : new StringTokenizer(delayed);

		while(true){
			// The loop ends as soon as names, wls or types runs out, so the shortest of those
			// lists sets the port count. The wrs list, and for inputs the delayed list, are read
			// in step and must hold a token for each port, or nextToken throws.
			if (!(namesToken.hasMoreElements() && wlsToken.hasMoreElements() && typesToken.hasMoreElements())){
				break;
			}
			String delayedStr = null;
			if (delayed != null){
				delayedStr = delayedToken.nextToken();
				// Only the integer 1 marks a port as delayed; any other integer does not, and a
				// token that is not an integer throws NumberFormatException.
				boolean d = Integer.parseInt(delayedStr) == 1;
				delayedFlags.add(d);
			}
			String portName = null;
			portName = namesToken.nextToken();
			portNames.add(portName);
			// Only the first character of each type token counts, so for example "sfix" is read as
			// 's'.
			char type = typesToken.nextToken().charAt(0);
			String wlStr = wlsToken.nextToken();
			String wrStr = wrsToken.nextToken();
			// 'i' means the type is inferred, which only input ports allow
			if (type != 'i'){
				// Both widths are parsed for every explicit type, even where unused as for 'u',
				// 's' and 'b', so they must be integers. For example, types "s b", wls "8 1" and
				// wrs "0 0" give an 8-bit signed INT and a 1-bit BIT.
				int bwl = Integer.parseInt(wlStr);
				int bwr = Integer.parseInt(wrStr);
				switch(type){
				case 'u':
					lastType = new DSPBuilderType(bwl,0,DSPBuilderType.DSPBuilderPortType.UINT);
					break;
				case 's':
					lastType = new DSPBuilderType(bwl,0,DSPBuilderType.DSPBuilderPortType.INT);
					break;
				case 'f':
					lastType = new DSPBuilderType(bwl,bwr,DSPBuilderType.DSPBuilderPortType.FRAC);
					break;
				case 'q':
					lastType = new DSPBuilderType(bwl,bwr,DSPBuilderType.DSPBuilderPortType.UFRAC);
					break;
				case 'b':
					lastType = new DSPBuilderType(1,0,DSPBuilderType.DSPBuilderPortType.BIT);
					break;
				case 'i':
					lastType = null;
					break;
				default:
					throw new DSPBuilderException("Invalid type character '"+type+"'");
				}
			} else {
				if (direction != ExtendedDirection.INPORT){
					throw new DSPBuilderException("Port types can only be inferred for input ports");
				}
				lastType = null;
			}
			dspbTypes.add(lastType);
		}

		// Ports are added in token order. Delay flags are read only for inputs, whose flag list
		// has one entry per parsed port.
		for (int portNo = 0; portNo < dspbTypes.size() ; portNo ++){
			String portName = portNames.get(portNo);
			StaticPortDescriptionTemplate tempPort = new StaticPortDescriptionTemplate(portName, direction, dspbTypes.get(portNo), "wire", false);
			if (direction == ExtendedDirection.INPORT) {
				tempPort.setDelayed(delayedFlags.get(portNo));
			}
			tempPort.addPortsToBlock(block, null, null);
		}
	}
}
