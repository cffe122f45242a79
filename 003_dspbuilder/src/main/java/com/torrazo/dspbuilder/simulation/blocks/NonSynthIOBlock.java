/*
 * Registers itself only as an IIOFileWriter whose prepareIOBlock always returns false, so it never
 * creates or truncates any testbench file.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IIOFileWriter;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

public class NonSynthIOBlock extends Block implements IIOFileWriter {

		public NonSynthIOBlock(AbstractBlockTemplate abstractBlockTemplate, String name) {
			super(abstractBlockTemplate, name);
			this.addExtension(IIOFileWriter.class, this);
		}

		@Override
		public boolean prepareIOBlock() {
			return false;
		}

}
