/*
 * Tests reading, editing and writing a trigger configuration file. A small session XML is written
 * and read into StpConfig, and its depth, nodes, bit positions and trigger levels are checked.
 * Levels and the device are then changed, written back and read again. A file that does not parse
 * must leave the config unconfigured and make later queries throw StpException.
 */
package com.torrazo.dspbuilder.signaltap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.dspbuilder.signaltap.QuartusStpNodeMapping.Bit;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StpConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails if sys.stp already exists, so each test calls this at most
	 * once.
	 */
	private File stp(String text) throws Exception {
		File file = folder.newFile("sys.stp");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readsChangesTriggerLevelsAndWrites() throws Exception {
		String wires = "<wire name='clk_en'/><wire name='top:i|stp_node_2'/>"
				+ "<wire name='top:i|stp_node_1[0]'/><wire name='top:i|stp_node_1[1]'/>";
		File file = stp("<session jtag_chain='' jtag_device=''><instance name='auto_signaltap_0'><signal_set>"
				+ "<config sample_depth='256'/><signal_vec><trigger_input_vec>" + wires + "</trigger_input_vec>"
				+ "<data_input_vec>" + wires + "</data_input_vec></signal_vec><trigger><events>"
				+ "<level type='basic'>'clk_en' == high &amp;&amp; 'top:i|stp_node_1[1]' == rising edge</level>"
				+ "</events></trigger></signal_set></instance></session>");

		StpConfig config = new StpConfig(file);
		assertEquals(256, config.getDepth());
		// Nodes come back ordered by number, node 1 first; the map renames node 2 to probe, and
		// clk_en, which carries no node number, is not a node.
		List<SignalTapNode> nodes = config.getNodes(Collections.singletonMap(2, "probe"));
		assertEquals("top:i|stp_node_1", nodes.get(0).getName());
		assertEquals("probe", nodes.get(1).getName());
		assertEquals(ETriggerLevel.RISING_EDGE, nodes.get(0).getBits().get(1).getTriggerLevel());
		// Bit positions count wires in vector order from 0: clk_en is 0, stp_node_2 is 1,
		// stp_node_1[0] and [1] are 2 and 3, so node 1 gets [2 3] and node 2 gets [1].
		assertEquals("{1=[2 3], 2=[1]}", config.getBitPositionsForMatlab().toString());

		config.setTriggerLevels(Collections.singletonMap(new Bit(2, 0, -1), ETriggerLevel.FALLING_EDGE));
		config.setJtagDevice(1, "EP3C25", 0x20F30DDL);
		config.write();

		StpConfig reread = new StpConfig(file);
		Map<Bit, ETriggerLevel> levels = reread.getTriggerLevels();
		// Three levels, one per node bit: bit 0 of node 1 had no condition and reads DONT_CARE,
		// while clk_en's condition is not among them but survives in the written text.
		assertEquals(3, levels.size());
		assertEquals(ETriggerLevel.FALLING_EDGE, levels.get(new Bit(2, 0, -1)));
		assertEquals(ETriggerLevel.RISING_EDGE, levels.get(new Bit(1, 1, -1)));
		assertEquals(ETriggerLevel.DONT_CARE, levels.get(new Bit(1, 0, -1)));
		// The device reads back as its index, its name and its code in eight upper-case hex
		// digits.
		assertEquals("@1: EP3C25 (0x020F30DD)", reread.getJtagDevice());
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text.contains("'clk_en' == high"));
	}

	@Test
	public void fileThatDoesNotParseLeavesConfigUnconfigured() throws Exception {
		StpConfig config = new StpConfig();
		try {
			config.readFile(stp("<session><instance>"));
			fail();
		} catch (StpException expected) {
		}
		assertFalse(config.isConfigured());
		try {
			config.getNodes(Collections.<Integer, String>emptyMap());
			fail();
		} catch (StpException expected) {
		}
	}
}
