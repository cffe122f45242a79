package com.torrazo.dspbuilder.librarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.etc.logging.MessageCollectorLogger;

import org.junit.BeforeClass;
import org.junit.Test;

public class DSPBuilderLibrarianTest {

	private static DSPBuilderLibrarian librarian;

	@BeforeClass
	public static void configureStandIn() throws Exception {
		// The librarian stand-in learns its providers from this setting.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		librarian = new DSPBuilderLibrarian();
	}

	@Test
	public void findsABlocksetEntityWithItsParameters() {
		MessageCollectorLogger logger = new MessageCollectorLogger();
		IModule module = librarian.findIModule("alt_dspbuilder_testbench_clock", null, logger);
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
}
