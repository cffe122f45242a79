package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.util.Collection;

/**
 * A generator of one HDL file set of a module, added with IMutableModule.addGenerator.
 */
public interface IMutableModuleGenerateHDL {

	/**
	 * Binds the generator to the module it generates.
	 */
	void init(IMutableModule module);

	void setDeviceFamily(IDeviceFamily family);

	/**
	 * Writes the files through the callbacks.
	 * @param name the name of the output, without extension
	 */
	void generate(String name, IMessageLogger logger, IGenerateCallbacks callbacks);

	/**
	 * @return the name of the file set, or null for the default one
	 */
	String getDisplayName();

	Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose();
}
