/*
 * Exports HDL for a model m that holds one delay block d1. Each test starts from a .mdl file and
 * its .mdlxml, which the setup writes. The first test exports from MATLAB's side after giving the
 * cached simulation model a device. It checks the exported VHDL and QIP and the project's .qsf.
 * The second test runs an ExportHDLJob directly over imported IP files. It checks which of them
 * are copied and which entries the system's QIP gains.
 */
package com.torrazo.dspbuilder.workthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.app.factory.MdlFactory;
import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.util.FileChecksum;
import com.torrazo.dspbuilder.util.MdlXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportHDLJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A fresh temporary .mdl is made for each test.
	 */
	private File mdl;
	/**
	 * Setup does not create the export folder; the second test creates it itself.
	 */
	private File export;

	/** Model m of one delay d1, with its .mdlxml. */
	@Before
	public void model() throws Exception {
		// System properties stay set for the rest of the JVM, not only this test.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		System.setProperty("librarian.factories", MdlFactory.class.getName());
		mdl = tmp.newFile("m.mdl");
		export = new File(tmp.getRoot(), "export");
		// The .mdlxml stores this file's checksum, so the content must be written before the
		// checksum is taken.
		Files.write(mdl.toPath(), "Model { Name \"m\" }".getBytes());
		Model model = new Model();
		model.setName("m");
		model.setChecksum(FileChecksum.getChecksum(mdl));
		LibraryBlock delay = new LibraryBlock();
		delay.setName("d1");
		delay.setEntityName("alt_dspbuilder_delay");
		// Generic width = 8 on the delay's library block.
		Generic width = new Generic();
		width.setName("width");
		width.setValue("8");
		delay.addGeneric(width);
		Block b = new Block();
		b.setLibraryBlock(delay);
		model.addBlock(b);
		// Written at the path MdlXml derives from the .mdl, where the export code looks for it.
		XmlReaderWriter.writeXmlModel(model, MdlXml.getXmlFile(mdl));
	}

	/**
	 * Decodes the whole file with the platform's default charset.
	 */
	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void exportFromMatlabMakesTheProjectOfTheModelsDevice() throws Exception {
		// This is the simulation Model kept in Cache, not the XML Model of the setup.
		com.torrazo.dspbuilder.simulation.Model model = Cache.createModel("m");
		// The family and device set here must reappear in the generated .qsf.
		model.setParameter(com.torrazo.dspbuilder.simulation.Model.DEVICE_FAMILY, "Stratix II");
		model.setParameter(com.torrazo.dspbuilder.simulation.Model.DEVICE_NAME, "EP2S15F484C3");
		// Early HDL generation is off here: the HDL comes from quartus_map's analysis into db.
		assertTrue(ExportHDLJob.exportHDLFromMATLAB("m", mdl.getPath(), export.getPath()));
		assertTrue(read(new File(export, "m.vhd")).contains("alt_dspbuilder_delay"));
		assertTrue(read(new File(export, "m.qip")).contains("\"m.vhd\""));
		String qsf = read(new File(MdlXml.getQuartusProjectDir(mdl), "m.qsf"));
		assertTrue(qsf, qsf.contains("FAMILY {Stratix II}") && qsf.contains("DEVICE EP2S15F484C3"));
		// Removes the cached model so it does not carry into other tests in the same JVM.
		Cache.removeModel("m");
	}

	@Test
	public void exportCopiesGeneratedHdlAndImportedIp() throws Exception {
		File imports = MdlXml.getImportDirectory(mdl);
		new File(imports, "fir-library").mkdirs();
		// Each file's content is its own name; the fir-library folder must exist before its file
		// is written.
		for (String name : new String[] { "table.hex", "fir.qip", "fir.vhd", "fir.vo", "fir-library/fir_pkg.vhd" }) {
			Files.write(new File(imports, name).toPath(), name.getBytes());
		}
		Files.write(MdlXml.getIPXFile(mdl).toPath(), "<library/>".getBytes());
		export.mkdirs();
		// the system's QIP that the host's collector writes beside the HDL (its stand-in writes none)
		Files.write(new File(export, "m.qip").toPath(), "set_global_assignment -name VHDL_FILE m.vhd\n".getBytes());
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ProjectSettings settings = new ProjectSettings("Stratix II", "", false, 0, null, Collections.emptyList(), false);
		ExportHDLJob job = new ExportHDLJob(mdl, new PrintStream(log, true), null, settings, export);
		job.doWork();
		// The log is the assertion message, so a failure shows the job's output.
		assertNull(log.toString(), job.getException());
		assertTrue(read(new File(export, "m.vhd")).contains("alt_dspbuilder_delay"));
		assertTrue(new File(export, "fir.vhd").exists() && new File(export, "fir-library/fir_pkg.vhd").exists());
		// The .vo file is not exported, while the .vhd files are.
		assertFalse(new File(export, "fir.vo").exists());
		String qip = read(new File(export, "m.qip"));
		assertTrue(qip, qip.contains("MISC_FILE\" [file join $::quartus(qip_path)  \"m.ipx\" ]"));
		assertTrue(qip, qip.contains("QIP_FILE\" [file join $::quartus(qip_path)  \"fir.qip\" ]"));
		assertTrue(qip, qip.contains("MISC_FILE\" [file join $::quartus(qip_path)  \"table.hex\" ]"));
		assertTrue(qip, qip.contains("SEARCH_PATH [file join $::quartus(qip_path) \".\" ]"));
		// No entry ends in fir.vhd.
		assertEquals(qip, -1, qip.indexOf("fir.vhd\" ]"));
	}
}
