/*
 * Checks DSPBuilderLibrarian lookups. A known blockset entity comes back with its parameters, and
 * an unknown name gives null plus an error. A search-path folder holding one unparsable file still
 * yields the good entity, and ImportFactory reports an unparsable file as an error with no cards.
 * The shared librarian is built once for the class, after the providers property is set; the test
 * that changes the factories property restores it afterwards.
 */
package com.torrazo.dspbuilder.librarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.app.factory.MdlFactory;
import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.blockgen.ImportFactory;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.logging.MessageCollectorLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DSPBuilderLibrarianTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static DSPBuilderLibrarian librarian;

	@BeforeClass
	public static void configureStandIn() throws Exception {
		// The librarian stand-in learns its providers from this setting.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		// Shared by the tests that need no search path.
		librarian = new DSPBuilderLibrarian();
	}

	@Test
	public void findsABlocksetEntityWithItsParameters() {
		MessageCollectorLogger logger = new MessageCollectorLogger();
		IModule module = librarian.findIModule("alt_dspbuilder_testbench_clock", null, logger);
		// If no module is found, the logger's messages become the failure text.
		assertNotNull(logger.getMessages().toString(), module);
		assertEquals("alt_dspbuilder_testbench_clock", module.getElementClass().getName());
		assertTrue(EntityUtil.getParameterMap(module).containsKey("RESET_LATENCY"));
	}

	@Test
	public void aNameNotHeldGivesNoModuleAndAnError() {
		MessageCollectorLogger logger = new MessageCollectorLogger();
		assertNull(librarian.findIModule("no_such_entity", null, logger));
		assertEquals(EMessageLevel.Error, logger.getMessages().get(0).getLevel());
	}

	@Test
	public void aFileOfTheSearchPathThatFailsIsLeftOut() throws Exception {
		// bad.xml stops after its opening tag; good.xml declares entity good with one eight-bit
		// data input.
		Files.write(tmp.newFile("bad.xml").toPath(), "<entity name=\"bad\">".getBytes());
		Files.write(tmp.newFile("good.xml").toPath(), ("<entity name=\"good\"><interface name=\"din\" bustype=\"wire\" direction=\"end\">"
				+ "<port name=\"d\" role=\"data\" direction=\"Input\" width=\"8\"/></interface></entity>").getBytes());
		// An empty .mdl file sits in the folder too, so the mdl factory is also handed a file.
		tmp.newFile("m.mdl");
		// Each entry maps a factory class to a file extension as class:extension, with entries
		// separated by commas; the old value is kept so it can be restored.
		String factories = System.setProperty("librarian.factories", ImportFactory.class.getName() + ":xml," + MdlFactory.class.getName() + ":mdl");
		try {
			DSPBuilderLibrarian withSearchPath = new DSPBuilderLibrarian();
			withSearchPath.addSearchPath(tmp.getRoot().getPath());
			assertNotNull(withSearchPath.findIModule("good", null, new MessageCollectorLogger()));
		} finally {
			// System.setProperty throws on a null value, so an absent old value is restored as an
			// empty string.
			System.setProperty("librarian.factories", factories == null ? "" : factories);
		}
	}

	@Test
	public void aFileThatDoesNotParseGivesNoCardAndAnError() throws Exception {
		File bad = tmp.newFile("bad.xml");
		Files.write(bad.toPath(), "<entity".getBytes());
		MessageCollectorLogger logger = new MessageCollectorLogger();
		assertTrue(new ImportFactory().analyseFile(bad, logger).isEmpty());
		assertEquals(EMessageLevel.Error, logger.getMessages().get(0).getLevel());
	}
}
