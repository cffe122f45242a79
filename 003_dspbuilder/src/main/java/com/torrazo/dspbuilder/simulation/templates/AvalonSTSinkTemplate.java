/*
 * Avalon streaming sink: getIsStart returns false, so inherited ports take reversed directions.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.blocks.IOBlock;

public class AvalonSTSinkTemplate extends AvalonSTTemplate {

	@Override
	public boolean getIsStart(IOBlock block) {
		return false;
	}

}
