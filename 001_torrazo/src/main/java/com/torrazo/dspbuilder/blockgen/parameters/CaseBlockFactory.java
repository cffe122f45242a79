/*
 * Converts CaseBlock parameters to and from strings by delegating to CaseBlock, for the generic
 * parameter framework.
 */
package com.torrazo.dspbuilder.blockgen.parameters;

import com.torrazo.dspbuilder.common.caseblockutil.CaseBlock;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

/**
 * A factory for {@link CaseBlock} parameter types.
 */
public class CaseBlockFactory implements IStringableFactory {

	public CaseBlock createFromString (String value) {
		return CaseBlock.createFromString(value);
	}

	public Class<CaseBlock> getType() {
		return CaseBlock.class;
	}

	/**
	 * Relies on CaseBlock.toString being the inverse of createFromString; o must not be null.
	 */
	public String toString (Object o) {
		return o.toString();
	}
}
