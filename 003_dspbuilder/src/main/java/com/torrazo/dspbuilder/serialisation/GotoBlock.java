/*
 * Keeps the paths of the from blocks tied to it and a single input proxy port named gotoPort at
 * index 0; as with the from block, serialise returns null and no component is produced.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;

import java.util.List;

public class GotoBlock extends SimulinkBlock {
	private ProxySimulinkPort port;
	private List<SimulinkPath> fromBlocks;

	public GotoBlock(SimulinkPath path, List<SimulinkPath> fromBlocks) {
		super(path);
		this.fromBlocks = fromBlocks;
		port = new ProxySimulinkPort(this, "gotoPort", 0, IPort.Direction.Input);
		this.addPort(port);
	}

	public List<SimulinkPath> getFromBlockPaths() {
		return fromBlocks;
	}

	@Override
	public Block serialise() {
		// Don't have to add a component to gen file
		return null;
	}

	public SimulinkPort getPort() {
		return port;
	}

}
