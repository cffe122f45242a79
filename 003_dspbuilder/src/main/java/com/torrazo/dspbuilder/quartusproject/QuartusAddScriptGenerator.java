/*
 * Builds both a Quartus add script and a QIP file for one model file. It registers files with an
 * AddQIPScriptCreator and writes the two outputs from the same collected list. Which model-derived
 * files are registered depends on whether early HDL generation is disabled. In every case it also
 * adds the hex and mif entries beside the model, and the qip, entityimport and legacy _add.tcl
 * files found in the model's import directory.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.util.MdlXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class QuartusAddScriptGenerator {
	private static final String QII_QIP_FILE = "QIP_FILE";
	private static final String QII_HEX_FILE = "HEX_FILE";
	private static final String QII_MIF_FILE = "MIF_FILE";
	private static final String QII_SOURCE_FILE = "SOURCE_FILE";
	private static final String QII_DSPBUILDER_FILE = "DSPBUILDER_FILE";
	private static final String QII_MISC_FILE = "MISC_FILE";

	
	
	private QuartusAddScriptGenerator() {
		// Prevents instantiation
	}

	/**
	 * Creates a script for adding MDL xml files to Quartus
	 * 
	 * @param mdlFile
	 *            The file we are adding to Quartus
	 * @throws IOException 
	 */

	public static void createQuartusAddScript(File mdlFile) throws IOException {
		// The single-argument form always disables early HDL generation.
		createQuartusAddScript(mdlFile,true);
	}
	
	public static void createQuartusAddScript(File mdlFile,boolean disableEarlyHDLGeneration) throws IOException {
		OutputStream out = new FileOutputStream(MdlXml.getQuartysAddScript(mdlFile));
		// The nested try/finally blocks close the add script stream even when opening the QIP
		// stream or generating fails; the QIP stream is closed first.
		try {
			OutputStream qout = new FileOutputStream(MdlXml.getQuartusQIP(mdlFile));
			try {
				createQuartusQIPScripts(mdlFile, out,qout,disableEarlyHDLGeneration);
			} finally {
				qout.close();
			}
		} finally {
			out.close();
		}
	}

	static void createQuartusQIPScripts(File         mdlFile,
			OutputStream out,
			OutputStream qout,
			boolean      disableEarlyHDLGeneration) {

		File modelDir = MdlXml.getImportDirectory(mdlFile);
		AddQIPScriptCreator qipCreator = new AddQIPScriptCreator(mdlFile);

		qipCreator.addSearchPath(mdlFile.getParentFile() );

		// With generation disabled, the model itself is added, typed DSPBUILDER_FILE for slx files
		// and SOURCE_FILE otherwise, plus its XML and IPX companions. Otherwise only the synthesis
		// QIP file is registered, with its folder as a search path.
		if (disableEarlyHDLGeneration) {
			if (MdlXml.isSlxFile(mdlFile)) {
				qipCreator.addFile(mdlFile,QII_DSPBUILDER_FILE);
			} else {
				qipCreator.addFile(mdlFile,QII_SOURCE_FILE);
			}

			qipCreator.addFile(MdlXml.getXmlFile(mdlFile),QII_SOURCE_FILE);			
			qipCreator.addFile(MdlXml.getIPXFile(mdlFile),QII_MISC_FILE);
		} else {
			File qsyFile =  MdlXml.getSynthHDLQipFile(mdlFile);
			
			qipCreator.addSearchPath(qsyFile.getParentFile() );
			qipCreator.addFile(qsyFile,QII_QIP_FILE);
		}

		
		// Every entry in the model's folder whose name ends in hex or mif, ignoring case, is added
		// with the matching type.
		for (File file : mdlFile.getParentFile().listFiles()) { 
			String filename = file.getName().toLowerCase();
			if (filename.endsWith("hex")) {
				qipCreator.addFile(file,QII_HEX_FILE);
			}  else if (filename.endsWith("mif")) {
				qipCreator.addFile(file,QII_MIF_FILE);
			}

		}
		
		if (modelDir.exists()) {
			qipCreator.addSearchPath(modelDir);
			qipCreator.setExpectedImportDir(true);

			File[] files = modelDir.listFiles();
			for (File file : files) {
				// Only non-directory entries are considered, and entries with any other ending are
				// ignored.
				if (!file.isDirectory()) {
					String filename = file.getName().toLowerCase();
					if (filename.endsWith(".qip")){
						qipCreator.addFile(file,QII_QIP_FILE);
					} else if (filename.endsWith(".entityimport")) {
						qipCreator.addFile(file,QII_SOURCE_FILE);
					} else if (filename.endsWith("_add.tcl")) {
						qipCreator.addLegacyTCLSourceFile(file);
					}
				}
			}
		}
		// Both outputs are written from the same registered files, the add script first and then
		// the QIP file.
		qipCreator.writeAddScript(out);
		qipCreator.writeQipFile(qout);

	}

	private static File getPossibleAddScript(File qipFile) {
		// The regular expression turns a name such as filter.qip into filter_add.tcl in the same
		// folder; getPossibleQIP does the reverse.
		String addScriptName = qipFile.getName().replaceAll(".qip$", "_add.tcl");
		return new File (qipFile.getParentFile(), addScriptName);
	}

	private static File getPossibleQIP(File qipFile) {
		String qipName = qipFile.getName().replaceAll("_add.tcl$", ".qip");
		return new File (qipFile.getParentFile(), qipName);
	}

}
