/*
 * Registers itself as its own ISignalCompiler extension and adds no behaviour beyond Block.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.extensions.ISignalCompiler;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

public class SignalCompilerBlock extends Block implements ISignalCompiler {

	public SignalCompilerBlock(AbstractBlockTemplate abstractBlockTemplate, String name) {
		super(abstractBlockTemplate, name);
		this.addExtension(ISignalCompiler.class, this);
	}

}
