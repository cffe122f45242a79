/*
 * Checks that the top-level library script creates each listed block exactly once, in the library
 * of its package, and opens the altelink library right after saving it under the given folder.
 */
package com.torrazo.dspbuilder.simulation.templates;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LibraryTemplateTest {

	@Test
	public void libraryScriptNamesEveryBlock() throws Exception {
		LibraryTemplate top = LibraryTemplate.getTopLevelLibrary();
		top.load(true);
		List<Object> cmds = Arrays.asList(top.getCreationCommands("/lib"));
		String[][] blocks = {
				{"altlab", "BaseClock", "Base Clock"}, {"altlab", "Clock", "Clock"},
				{"altlab", "SignalCompiler", "Signal Compiler"}, {"altlab", "TestBench", "TestBench"},
				{"altlab", "HIL", "HIL"}, {"altlab", "SignalTapNode", "SignalTap Node"},
				{"altlab", "ResourceUsage", "Resource Usage"}, {"altlab", "PinAssignment", "Pin Assignment"},
				{"altlab", "GlobalAssignment", "Global Assignment"},
				{"iobus", "Input", "Input"}, {"iobus", "Output", "Output"}, {"ratechange", "PLL", "PLL"}};
		for (String[] b : blocks) {
			// Only ratechange differs between library prefix and class package, where it is
			// capitalised RateChange.
			String pkg = b[0].equals("ratechange") ? "RateChange" : b[0];
			// For {iobus, Input, Input} this gives createSBlock('BlockFactory',
			// 'iobus_alteradspbuilder2', 'com.torrazo.dspbuilder.blockset.iobus.Input', 'Input',
			// false).
			String cmd = "createSBlock('BlockFactory', '" + b[0] + "_alteradspbuilder2', 'com.torrazo.dspbuilder.blockset."
					+ pkg + "." + b[1] + "', '" + b[2] + "', false)";
			assertEquals(cmd, 1, cmds.stream().filter(cmd::equals).count());
		}
		// The very first command creates the altelink library.
		assertEquals("alt_dspbuilder_internal_new_system('altelink_alteradspbuilder2', 'Library');", cmds.get(0));
		assertEquals("open_system('altelink_alteradspbuilder2')", cmds.get(cmds.indexOf("save_system('altelink_alteradspbuilder2', '/lib/altelink_alteradspbuilder2');") + 1));
	}
}
