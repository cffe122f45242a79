package com.torrazo.dspbuilder.util;

import java.io.File;

/**
 * A class of convenience methods for interacting with Simulink generated files.
 */
public final class MdlXml {

	private static final String ENTITY_IMPORT_DIR_PREFIX = "DSPBuilder_";
	private static final String ENTITY_IMPORT_DIR_SUFFIX = "_import";
	private static final String HDL_GENERATION_DIR_NAME = "hdl";
	/**
	 * Both this and ENTITY_EXPORT_SUFFIX end in ENTITYIMPORT_DOT_EXTENSION, so a check on the
	 * extension alone cannot tell an import file from an export file.
	 */
	private static final String ENTITY_IMPORT_SUFFIX = "_import.entityimport";
	private static final String ENTITY_EXPORT_SUFFIX = "_export.entityimport";
	/**
	 * They are presented here as a set of Strings, rather than in an enumeration, because the values
	 * are used a lot in string processing contexts.
	 * These are all suffixed with the dot character
	 */
	public static final String ENTITYIMPORT_DOT_EXTENSION = ".entityimport";
	private static final String PIN_ASSIGNMENT_SUFFIX = "_pin_assign.tcl";
	private static final String WYSIWYG_FAMILY_LIST_SUFFIX = "_msim_family_list.tcl";
	private static final String GLOBAL_ASSIGNMENT_SUFFIX ="_global_assign.tcl";
	public static final String QUARTUS_ADD_SUFFIX = "_add.tcl";
	public static final String QUARTUS_ADD_USER_SUFFIX = "_add_user.tcl";
	public static final String MODELSIM_ADD_SUFFIX = "_add_msim.tcl";
	public static final String MDL_DOT_EXTENSION = ".mdl";
	public static final String SLX_DOT_EXTENSION = ".slx";
	public static final String XML_DOT_EXTENSION = ".mdlxml";
	public static final String PROPERTIES_DOT_EXTENSION = ".properties";
	public static final String DATACAPTURE_DOT_EXTENSION = ".msim";
	public static final String SIMULINK_DATACAPTURE_DOT_EXTENSION = ".capture";
	public static final String SIMULINK_FLOATINGPOINT_DATACAPTURE_DOT_EXTENSION = ".floatingpointlog";
	public static final String SIMULINK_FIXEDPOINT_DATACAPTURE_DOT_EXTENSION = ".fixedpointlog";
	public static final String SIMULINK_SALT_DOT_EXTENSION = ".salt";
	public static final String QPF_DOT_EXTENSION = ".qpf";
	public static final String QSF_DOT_EXTENSION = ".qsf";
	public static final String MODELSIM_FULL_DATACAPTURE_DOT_EXTENSION = ".capture.msim";
	public static final String SIMDATA_DOT_EXTENSION = ".simdata.tcl";
	public static final String STP_DOT_EXTENSION = ".stp";
	public static final String QIP_DOT_EXTENSION = ".qip";
	public static final String IPX_DOT_EXTENSION = ".ipx";

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private MdlXml(){}

	/**
	 *
	 * @return the simulink file based on the name of the file passed in
	 * replace .mdlxml with .mdl
	 */
	public static File getMdlFile(File simulinkFile){
		// Returns null unless the name ends in ".mdlxml". The result always takes ".mdl", even
		// when the model was saved as ".slx".
		return getNewFilename(simulinkFile, XML_DOT_EXTENSION, MDL_DOT_EXTENSION);
	}
	/**
	 *
	 * @return the simulink file based on the name of the file passed in
	 * replace .mdl with .simata.tcl
	 *
	 * The file is placed in the TestbenchDir
	 */
	public static File getSIMDATAFile(File simulinkFile){
		// Only .mdl and .slx names give a result. For example dir/foo.slx gives
		// dir/tb_foo/foo.simdata.tcl.
		String extension = MDL_DOT_EXTENSION;
		if(MdlXml.isSlxFile(simulinkFile)){
			extension = SLX_DOT_EXTENSION;
		}
		return new File(MdlXml.getTestBenchDir(simulinkFile), getNewFilename(simulinkFile, extension, SIMDATA_DOT_EXTENSION).getName());
	}
	/**
	 * Get the XML file associated with this Simulink model file.
	 */
	public static File getXmlFile(File simulinkFile){
		// The extension match ignores case but the base name keeps its own case, so dir/Foo.SLX
		// gives dir/Foo.mdlxml. Other extensions give null.
		String extension = MDL_DOT_EXTENSION;
		if(MdlXml.isSlxFile(simulinkFile)){
			extension = SLX_DOT_EXTENSION;
		}
		return getNewFilename(simulinkFile, extension, XML_DOT_EXTENSION);
	}

	/**
	 * Get the properties which the GUI uses.
	 * @param simulinkFile
	 * @return file like "mm_embed_dualport_xml.properties"
	 */
	public static File getPropertiesFile(File simulinkFile){
		String extension = MDL_DOT_EXTENSION;
		if(MdlXml.isSlxFile(simulinkFile)){
			extension = SLX_DOT_EXTENSION;
		}
		return getNewFilename(simulinkFile, extension, PROPERTIES_DOT_EXTENSION);
	}


	/**
	 * @return file like tb_<systemname>.tcl
	 */
	public static File getTestBenchFileTcl(File simulinkFile) {
		File tclFile = null;
		if (MdlXml.isMdlFile(simulinkFile) || MdlXml.isSlxFile(simulinkFile) ) {
			String systemName = getSystemName(simulinkFile);
			// For example dir/foo.mdl gives dir/tb_foo/tb_foo.tcl. Other extensions give null.
			tclFile =  new File(MdlXml.getTestBenchDir(simulinkFile), "tb" + "_" + systemName + ".tcl");

		}
		return tclFile;
	}

	/**
	 * For example
	 * mm_embed_dualport_wysiwyg_msim_family_list.tcl
	 *
	 * @param mdlXmlFile
	 */
	public static File getWysiwygFamilyListFileTcl(File mdlXmlFile) {
		File wysiwygFamilyListFile = null;
		if (MdlXml.isMdlFile(mdlXmlFile) || MdlXml.isSlxFile(mdlXmlFile) ) {
			String systemName = getSystemName(mdlXmlFile);
			// This file sits next to the model, not in the test bench directory.
			wysiwygFamilyListFile =  new File(mdlXmlFile.getParentFile(), systemName + WYSIWYG_FAMILY_LIST_SUFFIX);
		}
		return wysiwygFamilyListFile;
	}

	/**
	 * Get the directory in which the hdl for this Simulink model file should
	 * be generated.<br/>
	 * If the file is not of type mdl or slx returns null<br/>
	 * E.g. mm_embed_dualport_dspbuilder/hdl
	 *
	 * Synth
	 */
	public static File getSynthHDLGenerationDir(File simulinkFile) {
		File quartusProjectDirectory = null;
		if (MdlXml.isMdlFile(simulinkFile) || MdlXml.isSlxFile(simulinkFile) ) {
			// For example dir/foo.slx gives dir/foo_dspbuilder/hdl.
			quartusProjectDirectory = new File(getQuartusProjectDir(simulinkFile), HDL_GENERATION_DIR_NAME);
		}
		return quartusProjectDirectory;
	}

	/**
	 * synth
	 */
	public static File getSynthHDLQipFile(File simulinkFile) {
		File synthHDLQipFile = null;
		if (MdlXml.isMdlFile(simulinkFile) || MdlXml.isSlxFile(simulinkFile) ) {
			String systemName = getSystemName(simulinkFile);
			// This is dir/foo_dspbuilder/hdl/foo.qip, not the dir/foo.qip that getQuartusQIP
			// returns beside the model.
			synthHDLQipFile = new File(MdlXml.getSynthHDLGenerationDir(simulinkFile), systemName + QIP_DOT_EXTENSION);
		}
		return synthHDLQipFile;
	}

	/**
	 * modelsim
	 * for example
	 * tb_<systemname>/hdl
	 *
	 * @param mdlXmlFile
	 */
	public static File getSimHDLGenerationDir(File mdlXmlFile) {
		File simHDLGenerationDir = null;

		if (MdlXml.isMdlFile(mdlXmlFile) || MdlXml.isSlxFile(mdlXmlFile) ) {
			// For example dir/foo.mdl gives dir/tb_foo/hdl.
			simHDLGenerationDir = new File(MdlXml.getTestBenchDir(mdlXmlFile), HDL_GENERATION_DIR_NAME);
		}

		return simHDLGenerationDir;
	}

	/**
	 * modelsim
	 * for example
	 * mm_embed_dualport/tb_mm_embed_dualport
	 *
	 * @param mdlXmlFile
	 */
	public static File getTestBenchDir(File mdlXmlFile)
	{
	    File testBenchDirectory = null;
	    if (MdlXml.isMdlFile(mdlXmlFile) || MdlXml.isSlxFile(mdlXmlFile) )
	    {
	      String systemName = getSystemName(mdlXmlFile);
	      testBenchDirectory = new File(mdlXmlFile.getParentFile(), "tb_" + systemName);
	    }
	    return testBenchDirectory;
	  }

	/**
	 * @param file
	 * @return For example mm_embed_dualport from mm_embed_dualport.mdl
	 */
	public static String getSystemName(File file){
		// Gives null when the name is neither .mdl nor .slx. A name can match only one of the two
		// checks. The suffix is cut by length, so "Foo.MDL" gives "Foo".
		String systemName = null;
		if(MdlXml.isMdlFile(file)){
			// length - ".mdl"
			systemName = file.getName().substring(0,file.getName().length() - MDL_DOT_EXTENSION.length());
		}
		if(MdlXml.isSlxFile(file)){
			// length - ".slx"
			systemName = file.getName().substring(0,file.getName().length() - SLX_DOT_EXTENSION.length());
		}
		return systemName;
	}

	public static boolean isXmlFile(File simulinkFile)
	{
		return hasExtension(simulinkFile, XML_DOT_EXTENSION);
	}

	public static boolean isMdlFile(File simulinkFile){
		return hasExtension(simulinkFile, MDL_DOT_EXTENSION);
	}

	public static boolean isSlxFile(File simulinkFile){
		return hasExtension(simulinkFile, SLX_DOT_EXTENSION);
	}

	public static boolean isPropertiesFile(File simulinkFile){
		return hasExtension(simulinkFile, PROPERTIES_DOT_EXTENSION);
	}

	/**
	 * @param file
	 * @param extension Examples: PROPERTIES_DOT_EXTENSION
	 * @return true if 'file' has the file extension 'extension' (irrespective of case)
	 */
	private static boolean hasExtension(File file, String extension){
		// Case is ignored, so "MODEL.SLX" counts as an .slx file.
		return file.getName().toLowerCase().endsWith(extension.toLowerCase());
	}


	public static boolean isModelSimDataCaptureFile(File simulinkFile)
	{
		// Names ending in MODELSIM_FULL_DATACAPTURE_DOT_EXTENSION, such as "x.capture.msim", also
		// match here.
		return hasExtension(simulinkFile, DATACAPTURE_DOT_EXTENSION);
	}

	/**
	 *
	 * @param simulinkFile
	 * @param oldExtension
	 * @param newExtension
	 * @return If the simulinkFile can be tested against oldExtension returns the same File name but
	 * give the new extension
	 * If the simulinkFile can't be tested against oldExtension
	 * returns null
	 *
	 * For example simulinkFile === test.mdl<br/>
	 * could return test.mdlxml, test.qpf etc
	 */
	private static File getNewFilename(File simulinkFile, String oldExtension, String newExtension){
		// Returns null when the old extension does not match, and callers must allow for that. A
		// name with no parent directory stays relative, because File(null, name) acts like
		// File(name).
		File newFile = null;
		String name = simulinkFile.getName();

		if(MdlXml.hasExtension(simulinkFile, oldExtension)){
			String nameBase = name.substring(0,name.length() - oldExtension.length());
			String newFileName = nameBase +""+ newExtension;
			// parent directory + newFileName
			newFile =  new File(simulinkFile.getParentFile(),newFileName);
		}
		return newFile;
	}

	/**
	 * Get the Quartus project directory
	 * E.g. mm_embed_dualport_dspbuilder
	 */
	public static File getQuartusProjectDir(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		// For example dir/foo.mdl gives dir/foo_dspbuilder.
		return new File(simulinkFile.getParentFile(),systemName + "_dspbuilder");
	}

	public static String getQuartusProjectName(File simulinkFile) {
		return MdlXml.getSystemName(simulinkFile);
	}


	 /**
	   * Examples
	   *
	   * mm_embed_dualport/mm_embed_dualport_dspbuilder/mm_embed_dualport.qpf
	   *
	   * @return File representing the Quartus project file for the specified mdl file.
	   */
	 public static File getQuartusProjectFile(File simulinkFile) {
		String name = MdlXml.getQuartusProjectName(simulinkFile) + QPF_DOT_EXTENSION;
		// For example dir/foo.mdl gives dir/foo_dspbuilder/foo.qpf.
		return new File(MdlXml.getQuartusProjectDir(simulinkFile),name);
	}

	 /**
	  * synth
	  */
	public static File getQuartusSettingsFile(File mdlXmlFile)
	{
		String name = MdlXml.getQuartusProjectName(mdlXmlFile) + QSF_DOT_EXTENSION;
		return new File(MdlXml.getQuartusProjectDir(mdlXmlFile),name);
	}

	public static File getQuartusStpFile(File simulinkFile){
		// Takes the .qpf file, not the model. foo.qpf gives foo.stp in the same directory, and any
		// other input gives null.
		return getNewFilename(simulinkFile, QPF_DOT_EXTENSION, STP_DOT_EXTENSION);
	}

	/**
	 * @param simulinkFile the name of the .mdl file
	 *
	 * @return the file <systemname>_add.tcl next to the model file
	 */
	public static File getQuartysAddScript(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		// For example dir/foo.mdl gives dir/foo_add.tcl.
		return new File(simulinkFile.getParentFile(),systemName + QUARTUS_ADD_SUFFIX);
	}

	public static File getQuartysUserAddScript(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		return new File(simulinkFile.getParentFile(),systemName + QUARTUS_ADD_USER_SUFFIX);
	}

	public static File getPinAssignmentFile(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		return new File (simulinkFile.getParentFile(),systemName+ PIN_ASSIGNMENT_SUFFIX);
	}

	public static File getGlobalAssignmentFile(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		return new File (simulinkFile.getParentFile(),systemName+ GLOBAL_ASSIGNMENT_SUFFIX);
	}

	/**
	 * Get the directory into which files are put which have been retrieved in from the Quartus
	 * project tree
	 */
	public static File getImportDirectory(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		// For example dir/foo.mdl gives dir/DSPBuilder_foo_import.
		return new File(simulinkFile.getParentFile(),
		        ENTITY_IMPORT_DIR_PREFIX + systemName + ENTITY_IMPORT_DIR_SUFFIX);
	}

	public static File getEntityImportInterfaceFile(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		// Gives <systemname>_export.entityimport next to the model.
		return new File(simulinkFile.getParentFile(), systemName + ENTITY_EXPORT_SUFFIX);
	}

	public static File getSimulationBuildDirectory(File simulinkFile) {
		// Every model in the same folder shares this one directory.
		return new File(simulinkFile.getParentFile(), "DSPBuilder_sim_temp");
	}

	/**
	 * @return the file 'entityName_import.entityimport' inside the import directory
	 */
	public static File getEntityImportFile(File simulinkFile, String entityName) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		// inside this directory ...
		File importDir = new File(simulinkFile.getParentFile(),
		        ENTITY_IMPORT_DIR_PREFIX + systemName
		            + ENTITY_IMPORT_DIR_SUFFIX);
		// ... 'entityName_import.entityimport': entityName is dynamic
		return new File(importDir, entityName + ENTITY_IMPORT_SUFFIX);
	}

	/**
	 * @param simulinkFile
	 * @return the file <systemname>.ipx next to the model file
	 */
	public static File getIPXFile(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		return new File(simulinkFile.getParentFile(), systemName + IPX_DOT_EXTENSION);
	}

	/**
	 * @return the file <systemname>.qip next to the model file
	 */
	public static File getQuartusQIP(File simulinkFile) {
		String systemName = MdlXml.getSystemName(simulinkFile);
		return new File(simulinkFile.getParentFile(), systemName + QIP_DOT_EXTENSION);
	}

}
