package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.Collection;
import java.util.List;

/**
 * Module extension giving the file sets (generators) of a module.
 */
public interface IModuleGenerateFileSets {

	/**
	 * What a file set is generated for.
	 */
	enum EFilesetPurpose {
		SYNTH_VHDL, SYNTH_VERILOG
	}

	/**
	 * One generator of a module's files.
	 */
	interface IFileSet {
		void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks);

		String getDisplayName();

		Collection<EFilesetPurpose> getPurpose();
	}

	List<IFileSet> getAvailableFilesets();
}
