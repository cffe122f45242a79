/*
 * Holds the tag of a matching goto block and exposes a single output proxy port named fromPort at
 * index 0; serialise returns null, so no component is produced for it.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;

public class FromBlock extends SimulinkBlock {
	
	private ProxySimulinkPort port;
	private String gotoBlock;

	public FromBlock(SimulinkPath parent, String value) {
		super(parent);
		gotoBlock = value;
		port = new ProxySimulinkPort(this, "fromPort", 0, IPort.Direction.Output);
		this.addPort(port);
	}
	
	public String getGotBlock(){
		return gotoBlock;
	}
	public ProxySimulinkPort getPort() {
		return port;
	}

	@Override
	public Block serialise() {
		// Don't have to add a component to gen file
		return null;
	}

}
