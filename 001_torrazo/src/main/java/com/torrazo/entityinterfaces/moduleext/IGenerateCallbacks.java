package com.torrazo.entityinterfaces.moduleext;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Callbacks through which a generator writes its files and learns the names of the children it
 * instantiates.
 */
public interface IGenerateCallbacks {

	/**
	 * What a file is written for: FILESET files are HDL of the file set, REPORT files are reports.
	 */
	enum FileCategory {
		FILESET, REPORT
	}

	/**
	 * How an instantiated child is named in the HDL.
	 */
	interface IInstantiationInfo {
		String getChildModuleName();

		/** The child's HDL generics by name; none unless the child has any. */
		default Map<String, String> getChildHdlParameters() {
			return Collections.emptyMap();
		}
	}

	IInstantiationInfo triggerChildInstantiation(IModule module, FileType type);

	void registerFiles(Collection<File> files);

	void registerName(String type, String name, File file, int line);

	OutputStream getOutputStream(String leafName, FileType fileType, FileCategory category) throws IOException;
}
