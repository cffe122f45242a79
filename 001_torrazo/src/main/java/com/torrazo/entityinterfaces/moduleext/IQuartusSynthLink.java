package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.util.Collection;

/**
 * Link to the Quartus synthesis that the generated files and names are registered with.
 */
public interface IQuartusSynthLink {
	String getChildTypeName(IModule module);

	void registerFiles(Collection<File> files);

	void registerName(String type, String name, File file, int line);
}
