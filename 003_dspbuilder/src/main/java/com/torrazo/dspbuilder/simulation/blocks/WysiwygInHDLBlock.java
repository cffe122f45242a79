/*
 * Block that registers itself under the IWysiwygInHDL extension and reports its device family by
 * reading the "wysiwyg_device_family" entry from its own parameter map.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.extensions.IWysiwygInHDL;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;

public class WysiwygInHDLBlock extends Block implements IWysiwygInHDL {
	public WysiwygInHDLBlock(BlockTemplate bt, String name) {
		super(bt, name);
		addExtension(IWysiwygInHDL.class, this);
	}

	private static final String WYSIWYG_FAMILY_NAME = "wysiwyg_device_family";

	@Override
	public String getDeviceFamily() throws DSPBuilderException {
		return getParamMap().get(WYSIWYG_FAMILY_NAME);

	}
}
