/*
 * Checks the mask entry points that block templates answer. createMask builds a block's dialog
 * settings from its XML, and init takes the dialog's values and returns calculated parameters, or
 * null on a bad value. An unknown template id is refused. The block that init set up stays in
 * Cache, so ports and errors are read from there afterwards.
 */
package com.torrazo.dspbuilder.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.simulation.templates.UnknownBlockException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MaskTest {

	private static final String BLOCKSET = "com.torrazo.dspbuilder.blockset.";

	/**
	 * Mask results are flat name-then-value arrays; this finds the first element equal to name and
	 * returns the one after it.
	 */
	private static Object value(Object[] pairs, String name) {
		List<Object> list = Arrays.asList(pairs);
		int i = list.indexOf(name);
		assertTrue(name + " missing from " + list, i >= 0);
		return list.get(i + 1);
	}

	@Test
	public void createsMaskFromBlockXML() throws Exception {
		Object[] mask = Mask.createMask("BlockFactory", BLOCKSET + "altlab.Clock");
		// Each variable's number is its position, counting from 1, in MaskValues: ResetType is &4,
		// so its value is Active Low, the fourth, and its popup is MaskStyles[3].
		assertEquals("ClockNumerator=@1;ClockDenominator=@2;Reset=&3;ResetType=&4;ResetLatency=@5;Export=&6;",
				value(mask, "MaskVariables"));
		assertArrayEquals(new Object[] {"1", "1", "aclr1", "Active Low", "0", "off"}, (Object[]) value(mask, "MaskValues"));
		assertEquals("popup(Active Low|Active High|Synchronized Active Low|Synchronized Active High)",
				((Object[]) value(mask, "MaskStyles"))[3]);
		assertEquals("sGeneric", value(mask, "FunctionName"));
		assertTrue(((String) value(mask, "MaskDescription")).startsWith("Adds a clock derived from the base clock"));
	}

	@Test
	public void initGivesBackCalculatedParameters() throws Exception {
		// The values follow the mask's parameter order.
		Object[] result = Mask.init("BlockFactory", BLOCKSET + "iobus.Input", "masktest", "masktest/In1",
				new Object[] {"Signed Integer", 8.0, 0.0, "off", "", "Input", ""});
		String iofile = (String) value(result, "iofile");
		assertTrue(iofile, iofile.endsWith(".salt"));
		assertEquals(1, Cache.getBlock("masktest/In1").getOutPorts().size());
	}

	@Test
	public void initRejectsParameterOutOfRange() throws Exception {
		// ClockNumerator 0.0 is below its minimum of 1, so init returns null and leaves the
		// message on the cached block.
		assertNull(Mask.init("BlockFactory", BLOCKSET + "altlab.Clock", "masktest", "masktest/Clk",
				new Object[] {0.0, 1.0, "aclr1", "Active Low", 0.0, "off"}));
		String error = Cache.getBlock("masktest/Clk").getError();
		assertTrue(error, error.contains("ClockNumerator") && error.contains("greater than or equal to 1"));
	}

	@Test(expected = UnknownBlockException.class)
	public void unknownTemplateIdIsRefused() throws Exception {
		Mask.createMask("BlockFactory", BLOCKSET + "altlab.NoSuchBlock");
	}
}
