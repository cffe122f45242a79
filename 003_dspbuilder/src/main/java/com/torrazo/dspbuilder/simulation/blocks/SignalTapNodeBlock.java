/*
 * Registers itself as both an ISignalTapNode and an IUniqueIdBlock extension, and hands both id
 * methods to UniqueIdBlockAdapter with this block as the argument.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.UniqueIdBlockAdapter;
import com.torrazo.dspbuilder.simulation.extensions.ISignalTapNode;
import com.torrazo.dspbuilder.simulation.extensions.IUniqueIdBlock;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;
import com.torrazo.etc.minieval.MiniEvalException;

public class SignalTapNodeBlock extends Block implements ISignalTapNode {

	public SignalTapNodeBlock(BlockTemplate blockTemplate, String name) {
		super(blockTemplate, name);
		this.addExtension(ISignalTapNode.class, this);
		this.addExtension(IUniqueIdBlock.class, this);
	}

	@Override
	public int getId() throws MiniEvalException {
		return UniqueIdBlockAdapter.getId(this);
	}

	@Override
	public int getNewUniqueId() throws MiniEvalException {
		return UniqueIdBlockAdapter.getNewUniqueId(this);
	}
}
