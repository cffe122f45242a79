package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;

/**
 * Writes the HDL of a module into the destination paths.
 */
public interface IModuleGenerateHDL {

	enum HDLLanguage {
		VHDL, VERILOG
	}

	void setDestinationPaths(File baseDir, File hdlDir);

	void setGenerationLanguage(HDLLanguage language);

	/**
	 * @param link the Quartus link, or null to generate without Quartus
	 */
	void generateHDL(String wrapperFileName, IMessageLogger messageLogger, IQuartusSynthLink link);
}
