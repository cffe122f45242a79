package com.torrazo.entityinterfaces.gen;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.List;

/**
 * Generates the HDL of a system found by name among the sources given in the options.
 */
public interface IGenerationManager {

	/**
	 * Where and for what the generation runs.
	 */
	class Options {
		private final File quartusRootDir;
		private String deviceFamilyName;
		private File projectFile;
		private List<File> extraSources;

		public Options(File quartusRootDir) {
			this.quartusRootDir = quartusRootDir;
		}

		public File getQuartusRootDir() {
			return quartusRootDir;
		}

		public void setDeviceFamilyName(String deviceFamilyName) {
			this.deviceFamilyName = deviceFamilyName;
		}

		/**
		 * The generated files go into the folder of the project file.
		 */
		public File getProjectFile() {
			return projectFile;
		}

		public void setProjectFile(File projectFile) {
			this.projectFile = projectFile;
		}

		public List<File> getExtraSources() {
			return extraSources;
		}

		public void setExtraSources(List<File> extraSources) {
			this.extraSources = extraSources;
		}
	}

	/**
	 * @param systemName name of the system to generate
	 * @param version its version, or null for any
	 */
	void generate(String systemName, IVersion version, Options options, IMessageLogger logger);
}
