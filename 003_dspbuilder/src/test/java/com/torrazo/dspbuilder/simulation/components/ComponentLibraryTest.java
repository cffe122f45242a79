/*
 * Checks the script commands that build the board library from board and component XML, and the
 * mask of a component block placed from them. Both tests write their files into the installation's
 * board and component folders and delete them in finally blocks, so a failed assertion still
 * removes them. The library name is the board file's base name plus _alteradspbuilder2, and
 * templates are addressed as base name, colon, component name.
 */
package com.torrazo.dspbuilder.simulation.components;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.Mask;
import com.torrazo.dspbuilder.simulation.PortDescription;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComponentLibraryTest {

	/** The board-support folders are fixed by the installation root, so the files go there and are removed after. */
	@Test
	public void boardLibraryScriptFromBoardAndComponentFiles() throws Exception {
		File boards = DSPBuilderLocationInfo.getDSPBuilderBoardsDir();
		File components = DSPBuilderLocationInfo.getDSPBuilderComponentsDir();
		// mkdirs makes the folders when they are missing and does nothing when they exist.
		boards.mkdirs();
		components.mkdirs();
		File board = new File(boards, "i8bboard.board");
		File component = new File(components, "i8bled.component");
		try {
			Files.write(board.toPath(), ("<board uniquename='I8bBoard' family='Cyclone III'><displayname>Test Board</displayname>"
					+ "<component name='i8bled'><pin location='PIN_A1'/><pin location='PIN_A2'/></component>"
					+ "<configuration icon='board.bmp' width='45' height='44'><devices jtag-code='0x020F30DD'>"
					+ "<device name='EP3C25'/></devices><option name='clk' label='Clock'><pin location='PIN_B1'/></option>"
					+ "</configuration></board>").getBytes("UTF-8"));
			Files.write(component.toPath(), ("<component displayname='LEDs' type='UINT [2, 0]' direction='Output'>"
					+ "<documentation>Two LEDs: %pinlist%</documentation><display icon='led.bmp' width='30' height='20'/>"
					+ "</component>").getBytes("UTF-8"));
			// The assertions search the whole command list rather than fixed positions.
			List<String> cmds = new ComponentLibrary().getCreationCommands();
			assertTrue(cmds.toString(), cmds.stream().anyMatch(c -> c.startsWith("add_block('built-in/subsystem', "
					+ "'boards_alteradspbuilder2/I8bBoard', 'OpenFcn', 'i8bboard_alteradspbuilder2', 'Position', ")));
			// The configuration block is 45 wide and 44 high, so placed at 60, 20 it reaches 105,
			// 64.
			assertTrue(cmds.contains("set_param('i8bboard_alteradspbuilder2/Test Board', 'Position', [60 20 105 64]);"));
			assertTrue(cmds.contains("createSBlock('ComponentFactory', 'i8bboard_alteradspbuilder2', 'i8bboard:config', 'Test Board');"));
			// The component's template id joins the board file's base name and the component name:
			// i8bboard:i8bled.
			assertTrue(cmds.stream().anyMatch(c -> c.startsWith("createSBlock('ComponentFactory', 'i8bboard_alteradspbuilder2', 'i8bboard:i8bled', ")));
			// The 30 by 20 LED block starts at 60, 94, below the configuration block's lower edge
			// at 64, and so ends at 90, 114.
			assertTrue(cmds.stream().anyMatch(c -> c.endsWith("'Position', [60 94 90 114]);")));
		} finally {
			board.delete();
			component.delete();
		}
	}

	/** A pin whose mask chooses its direction: TRUE hides iofile and externalType, FALSE leaves an output unclocked,
	 * "SpecifyClock == true" enables the clock of an input. */
	@Test
	public void componentBlockMaskEvaluatesTrueAndFalse() throws Exception {
		File board = new File(DSPBuilderLocationInfo.getDSPBuilderBoardsDir(), "i8bpins.board");
		File component = new File(DSPBuilderLocationInfo.getDSPBuilderComponentsDir(), "i8bpin.component");
		board.getParentFile().mkdirs();
		component.getParentFile().mkdirs();
		try {
			Files.write(board.toPath(), ("<board uniquename='I8bPins'><displayname>Pins</displayname>"
					+ "<component name='i8bpin'><pin location='PIN_C1'/></component></board>").getBytes("UTF-8"));
			Files.write(component.toPath(), ("<component displayname='Pin' type='UINT [1, 0]'><documentation>%pinname%</documentation>"
					+ "<display icon='pin.bmp' width='30' height='20'/></component>").getBytes("UTF-8"));
			String output = Arrays.deepToString(Mask.init("ComponentFactory", "i8bpins:i8bpin", "boardtest", "boardtest/Pin",
					new Object[] {"", "Inferred", "Output", "on", "clk", "PIN_C1"}));
			// With Output, the first, second and last parameters are hidden, and the fourth and
			// fifth are disabled.
			assertTrue(output, output.contains("MaskVisibilities, [off, off, on, on, on, off], MaskEnables, [on, on, on, off, off, on]"));
			// The output pin's single input port has no initial clock.
			assertNull(((PortDescription) Cache.getBlock("boardtest/Pin").getInPorts().get(0)).getInitialClock());
			// updateGUI is told that parameter 2, the direction, now reads Input; with that every
			// parameter is enabled.
			String input = Arrays.deepToString(Mask.updateGUI("ComponentFactory", "i8bpins:i8bpin", "boardtest", "boardtest/Pin", 2, "Input"));
			assertTrue(input, input.endsWith("MaskEnables, [on, on, on, on, on, on]]"));
		} finally {
			board.delete();
			component.delete();
		}
	}
}
