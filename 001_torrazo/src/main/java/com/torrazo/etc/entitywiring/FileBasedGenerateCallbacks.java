package com.torrazo.etc.entitywiring;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.etcprivate.IGetCreatedFiles;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This handles the "File" aspects of file generation.
 * <ul>
 * <li>Use of registerFiles to make sure the generated files are added to the
 * project.</li>
 * </ul>
 * 
 */
public class FileBasedGenerateCallbacks implements IGenerateCallbacks, IGetCreatedFiles {
	private static final String DOT_VHD = ".vhd";
	private static final String DOT_TMP = ".tmp";
	private IQuartusSynthLink base;
	private File reportDir;
	private File hdlDir;
	private String outputLeaf;
	private Map<File, FileType> createdFiles = new LinkedHashMap<File, FileType>();
	private List<File> registeredFiles = new ArrayList<File>();

	/**
	 * Register class without Quartus interaction
	 * 
	 * @param reportDir - directory to write reports to
	 * @param systemName - system name
	 */
	public FileBasedGenerateCallbacks(File reportDir, String systemName) {
		// Without a Quartus link, HDL goes into an "hdl" subdirectory of the report directory.
		this(null, reportDir, new File(reportDir, "hdl"), systemName);
	}

	/**
	 * Register class with Quartus interaction
	 * 
	 * @param base - link to Quartus
	 * @param reportDir - directory to write reports to
	 * @param hdlDir - directory for HDL output
	 * @param systemName - system name
	 */
	public FileBasedGenerateCallbacks(IQuartusSynthLink base, File reportDir, File hdlDir, String systemName) {
		this.base = base;
		this.reportDir = reportDir;
		this.hdlDir = hdlDir;
		// The main output leaf is the system name plus ".vhd". For example, system "top" gives
		// "top.vhd".
		outputLeaf = systemName + DOT_VHD;
		// Any earlier main output is removed up front, so the main file reappears only when
		// flush() renames the temporary file over it.
		new File(hdlDir, outputLeaf).delete();
	}

	/**
	 * Flush output to main files
	 */
	public void flush() {
		// This moves "top.vhd.tmp", written by getOutputStream, to "top.vhd".
		File main = new File(hdlDir, outputLeaf);
		File temp = new File(hdlDir, outputLeaf + DOT_TMP);
		temp.renameTo(main);
	}

	/**
	 * Get instantiation information for instantiated module
	 * 
	 * @param module - instantiated module
	 * @param type - file type
	 * @return instatiation information
	 */
	public IGenerateCallbacks.IInstantiationInfo triggerChildInstantiation(IModule module, FileType type) {
		// Name precedence is the fixed HDL name first, then the Quartus child type name, then the
		// element class name.
		String name = null;
		IGetFixedHdlName getFixedHdlNameIF = module.getExtension(IGetFixedHdlName.class);
		if (getFixedHdlNameIF != null) {
			name = getFixedHdlNameIF.getFixedHdlName();
			if (base != null) {
				base.getChildTypeName(module);
			}
		}
		if (name == null) {
			if (base != null) {
				name = base.getChildTypeName(module);
			} else {
				name = module.getElementClass().getName();
			}
		}
		return new InstInfo(name, module);
	}

	/**
	 * Register file list
	 * 
	 * @param files - collection of files to register
	 */
	public void registerFiles(Collection<File> files) {
		// Files are recorded locally whether or not a Quartus link exists. Duplicates are kept.
		registeredFiles.addAll(files);
		if (base != null) {
			base.registerFiles(files);
		}
	}

	/**
	 * Register name within file
	 * 
	 * @param type - type of name, indication usage
	 * @param name - name being registered
	 * @param file - file within which name is located
	 * @param line - line number within file
	 */
	public void registerName(String type, String name, File file, int line) {
		if (base != null) {
			base.registerName(type, name, file, line);
		}
	}

	/**
	 * Get output stream for writing to
	 * 
	 * @param leafName - leaf name for file
	 * @param fileType - type of file
	 * @param category - file category being opened
	 * @return open output stream
	 * @throws IOException - on file creation error
	 */
	public OutputStream getOutputStream(final String leafName, FileType fileType, FileCategory category) throws IOException {
		// FILESET files go under hdlDir; every other category goes under reportDir.
		final File relativeTo = (category == FileCategory.FILESET) ? hdlDir : reportDir;
		File actualFile = new File(relativeTo, leafName);
		// The entry is keyed by the final file name, not the ".tmp" name, because it is stored
		// before the redirect below. A null fileType leaves the file unrecorded.
		if (fileType != null) {
			createdFiles.put(actualFile, fileType);
		}
		if ((category == FileCategory.FILESET) && leafName.equals(outputLeaf)) {
			// the main output goes to a temporary file until flush() renames it
			actualFile = new File(relativeTo, leafName + DOT_TMP);
		}

		// Creates any subdirectories named inside leafName as well as the base directory.
		File parent = actualFile.getParentFile();
		parent.mkdirs();
		return new FileOutputStream(actualFile);
	}

	/**
	 * Map created files to their file types
	 * 
	 * @return map of files -> types
	 */
	public Map<File, FileType> getCreatedFiles() {
		return Collections.unmodifiableMap(createdFiles);
	}

	/**
	 * Return list of registered files
	 * 
	 * @return list of registered files
	 */
	public List<File> getRegisteredFiles() {
		return Collections.unmodifiableList(registeredFiles);
	}

	/**
	 * Generated entity instantiation information
	 */
	public static class InstInfo implements IGenerateCallbacks.IInstantiationInfo {
		private String name;
		private IModule module;

		public InstInfo(String name, IModule module) {
			this.name = name;
			this.module = module;
		}

		@Override
		public String getChildModuleName() {
			return name;
		}

		@Override
		public Map<String, String> getChildHdlParameters() {
			// Order follows the parameter statics, which the LinkedHashMap keeps.
			Collection<? extends IParameterStatics> ps = module.getElementClass().getParameterStatics();
			if (ps.isEmpty()) {
				return Collections.emptyMap();
			}
			Map<String, String> result = new LinkedHashMap<String, String>();
			for (IParameterStatics stat : ps) {
				boolean exists = false;
				// A parameter without a presence extension is left out, as is one that is not
				// marked present on the child HDL.
				IParameterHDLPresence pres = stat.getExtension(IParameterHDLPresence.class);
				if (pres != null) {
					exists = pres.isExistsOnChildHdl();
				}
				if (!exists) {
					continue;
				}
				IParameterHDLType typeEx = stat.getExtension(IParameterHDLType.class);
				// A value is quoted unless the type extension gives a type that is not quoted. For
				// example, WIDTH=8 of a quoted type yields "\"8\"".
				boolean quoted = true;
				if (typeEx != null) {
					IParameterHDLType.VHDLGenericType vhdlType = typeEx.getParameterHDLType();
					if (vhdlType != null) {
						quoted = vhdlType.isQuotedType();
					}
				}
				String name = stat.getName();
				String value = module.getValueString(name);
				if (quoted) {
					value = "\"" + value + "\"";
				}
				result.put(name, value);
			}
			return result;
		}
	}
}
