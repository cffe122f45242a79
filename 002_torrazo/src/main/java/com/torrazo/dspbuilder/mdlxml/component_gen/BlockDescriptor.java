package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class BlockDescriptor: element "block", of type blockType. */
public class BlockDescriptor extends BlockTypeDescriptor {

	@Override
	public Class getJavaClass() {
		return Block.class;
	}

	@Override
	public String getXMLName() {
		return "block";
	}

	@Override
	public boolean isElementDefinition() {
		return true;
	}
}
