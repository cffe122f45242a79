/*
 * Stands in as the HDL generator for a block that has no HDL. init keeps the module, and generate
 * writes no files but sends the given logger an error naming that module as not synthesisable. The
 * module stays null until init has run, so init has to come before generate.
 */
package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The generator of a block that has no HDL: generating it writes nothing and reports the block as
 * not synthesisable.
 */
public class NonSynthesisableBlockGenerator implements IMutableModuleGenerateHDL {
	private IMutableModule module;

	@Override
	public void init(IMutableModule module) {
		this.module = module;
	}

	/**
	 * The device family has no effect on what generate does, so it is not stored.
	 */
	@Override
	public void setDeviceFamily(IDeviceFamily family) {
	}

	/**
	 * The name and callbacks are ignored, and each call logs one more error.
	 */
	@Override
	public void generate(String name, IMessageLogger logger, IGenerateCallbacks callbacks) {
		logger.receiveMessage(MdlFactoryErrorMessages.errorNonSynthesizableBlockInDesign(module));
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	/**
	 * Builds a new one-element set on each call that names only the VHDL synthesis purpose,
	 * although generate writes no file for it.
	 */
	@Override
	public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
		return EnumSet.of(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
	}
}
