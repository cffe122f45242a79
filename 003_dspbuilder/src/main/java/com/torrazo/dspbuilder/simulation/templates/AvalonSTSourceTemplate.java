/*
 * Avalon streaming source: getIsStart returns true, so ports keep their declared directions.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.simulation.blocks.IOBlock;

public class AvalonSTSourceTemplate extends AvalonSTTemplate {

	@Override
	public boolean getIsStart(IOBlock block) {
		return true;
	}

}
