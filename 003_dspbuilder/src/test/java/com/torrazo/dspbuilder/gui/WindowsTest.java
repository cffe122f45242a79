/*
 * Opens each tool window through Matlab.open on a one-line model file m.mdl in a temporary folder,
 * presses its buttons and checks the window's log, the block's parameters, the files written and
 * the MATLAB commands issued. Each test builds a block with block(), opens it with open(), which
 * records the window for disposal and routes MATLAB output into the matlab buffer, then clicks
 * through button() or run(). Some tests set the librarian system properties and reset the session
 * librarian through librarian() so that entities are read with a chosen factory. These properties
 * are JVM-wide and stay set for later tests.
 */
package com.torrazo.dspbuilder.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.dspbuilder.app.factory.MdlFactory;
import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.blockgen.ImportFactory;
import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.quartusproject.ResourceUsage;
import com.torrazo.dspbuilder.signaltap.ETriggerLevel;
import com.torrazo.dspbuilder.signaltap.StpConfig;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Mask;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.IResourceReporter;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.simulation.blocks.HilIIBlock;
import com.torrazo.ip.ParameterEditor;
import com.torrazo.matlab.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each window opened by the MATLAB stand-in with its tool block, one button run to its result. */
public class WindowsTest {
	/**
	 * A fresh folder per test holds m.mdl and every file derived from it, such as its XML, capture
	 * directory and Quartus project directory.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File mdl;
	/**
	 * Every command a window sends to MATLAB is echoed here through an autoflushing PrintStream.
	 * Tests search it for lines such as set_param calls or a command followed by "-> OK".
	 */
	private final ByteArrayOutputStream matlab = new ByteArrayOutputStream();
	/**
	 * Windows opened by the test. close() disposes each one so no frame outlives its test.
	 */
	private final List<JFrame> windows = new ArrayList<JFrame>();

	@Before
	public void model() throws Exception {
		// On a machine without a display the test is skipped rather than failed, because the
		// windows cannot be created there.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		mdl = tmp.newFile("m.mdl");
		// The model is named m, and the block paths the tests expect (m/PLL, m/ip) and the Quartus
		// project names derive from that name.
		Files.write(mdl.toPath(), "Model { Name \"m\" }".getBytes());
	}

	@After
	public void close() {
		windows.forEach(JFrame::dispose);
	}

	/**
	 * The cast is unchecked, so a wrong target type only fails at the caller's assignment with a
	 * ClassCastException. The empty invokeAndWait returns only after the event thread has handled
	 * everything queued before it, so work the window posted while opening is done before the test
	 * reads its components.
	 */
	private <T extends JFrame> T open(String window, Block block) throws Exception {
		@SuppressWarnings("unchecked")
		T gui = (T) Matlab.open(window, block, mdl, new PrintStream(matlab, true));
		windows.add(gui);
		SwingUtilities.invokeAndWait(() -> { });
		return gui;
	}

	/**
	 * Reloads the model on each call. The window name is also used as the block type to create.
	 */
	private Block block(String window) throws Exception {
		return Matlab.createBlock(Matlab.loadModel(mdl), window);
	}

	/** The TestBench block, its test bench enabled. */
	private TestBenchGUI testBench() throws Exception {
		Block block = block("TestBench");
		block.getParamMap().put("enable", 1);
		return open("TestBench", block);
	}

	/** A new MATLAB session's librarian, with the blockset's entities and the factory of the files it reads. */
	private static void librarian(Class<?> factory) throws Exception {
		// The librarian reads these properties when it is created. Clearing the static
		// dspbLibrarian field makes the next use build a new one from them rather than reuse a
		// session made with other settings.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		System.setProperty("librarian.factories", factory.getName());
		Field session = DSPBuilderLibrarian.class.getDeclaredField("dspbLibrarian");
		session.setAccessible(true);
		session.set(null, null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Matches the exact button text, so labels with padding, such as " Choose  " or "Apply burst
	 * mode ", must be passed with their spaces. An AssertionError is thrown when no button
	 * matches.
	 */
	private static AbstractButton button(JFrame gui, String text) {
		for (AbstractButton b : find(gui.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * doClick runs the button's action on the calling thread, and waitForFinish then blocks until
	 * the job that action started is done, so checks after run() see the finished log.
	 */
	private static void run(AbstractToolGUI gui, String button) throws Exception {
		button(gui, button).doClick();
		gui.waitForFinish();
	}

	@Test
	public void signalCompilerAnalyzeWritesTheProject() throws Exception {
		// Unlike librarian(), this sets the properties without resetting the session librarian.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		System.setProperty("librarian.factories", MdlFactory.class.getName());
		// Analyze asks MATLAB to write this XML next to the model. Writing it first gives the
		// analysis the model to turn into the Quartus project.
		Files.write(MdlXml.getXmlFile(mdl).toPath(), MDLXML.getBytes());
		SignalCompilerGUI gui = open("SignalCompiler", block("SignalCompiler"));
		run(gui, "Analyze");
		String qsf = new String(Files.readAllBytes(MdlXml.getQuartusSettingsFile(mdl).toPath()));
		assertTrue(gui.getLogData() + qsf, qsf.contains("set_global_assignment -name FAMILY {Cyclone III}"));
		assertTrue(matlab.toString(), matlab.toString().contains("alt_dspbuilder_mdl2xml(bdroot(simulinkHandle), true, false); -> OK"));
		// the project is complete (the collected HDL's .qip among its files), so synthesis runs
		run(gui, "Synthesis");
		assertTrue(gui.getLogData(), gui.getLogData().contains("quartus_map stand-in: m"));
		run(gui, "Design Assistant");
		assertTrue(gui.getLogData(), gui.getLogData().contains("quartus_drc stand-in: m"));

		// the model's XML is missing: MATLAB's analysis fails and no project is made
		MdlXml.getXmlFile(mdl).delete();
		MdlXml.getQuartusSettingsFile(mdl).delete();
		gui.clearMessages();
		run(gui, "Analyze");
		assertTrue(gui.getLogData(), gui.getLogData().contains("Error analyzing Model"));
		assertFalse(MdlXml.getQuartusSettingsFile(mdl).exists());
	}

	@Test
	public void signalCompilerShowsTheBlocksSignalTapDepth() throws Exception {
		SignalCompilerGUI gui = open("SignalCompiler", block("SignalCompiler"));
		assertTrue(gui.getSimulinkUpdateCommand(), gui.getSimulinkUpdateCommand().contains("'SignalTapDepth', '128'"));
	}

	@Test
	public void signalCompilerKeepsTheDefaultDepthForABlockWithoutOne() throws Exception {
		SignalCompilerGUI gui = open("SignalCompiler", block("SignalCompiler"));
		// Only EnableSignalTap is supplied, with no depth key, and the command must still carry a
		// depth of 128.
		gui.setSimulinkParameters(Collections.singletonMap("EnableSignalTap", "on"));
		assertTrue(gui.getSimulinkUpdateCommand(), gui.getSimulinkUpdateCommand().contains("'SignalTapDepth', '128'"));
	}

	@Test
	public void testBenchComparesCaptures() throws Exception {
		File tb = MdlXml.getTestBenchDir(mdl);
		tb.mkdir();
		// The Simulink capture and the ModelSim .msim capture share the header and first sample
		// but differ in the second, so Compare Results must report a mismatch.
		Files.write(new File(tb, "a.capture").toPath(), "INT [4, 0]\n0011\n0100\n".getBytes());
		Files.write(new File(tb, "a.capture.msim").toPath(), "INT [4, 0]\n0011\n0101\n".getBytes());
		TestBenchGUI gui = testBench();
		run(gui, "Compare Results");
		assertTrue(gui.getLogData(), gui.getLogData().contains("Mismatch between ModelSim and Simulink outputs"));
	}

	@Test
	public void buttonsPressedWhileAJobRunsAreIgnored() throws Exception {
		TestBenchGUI gui = testBench();
		MatlabCommandCallback callback = gui.getMatlabCommandCallback();
		// The window's own MATLAB listener is taken out and wrapped. The wrapper records each
		// command, signals that the job has reached MATLAB, holds until released, then hands the
		// event to the original listener.
		ActionListener standIn = callback.getActionListeners()[0];
		callback.removeActionListener(standIn);
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		callback.addActionListener(e -> {
			asked.add(e.getActionCommand());
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			standIn.actionPerformed(e);
		});
		button(gui, "Run Simulink").doClick();
		// Waits until the Run Simulink job is inside MATLAB, so the next two clicks land while it
		// is still running.
		started.await();
		button(gui, "Run Simulink").doClick();
		button(gui, "Compare Results").doClick();
		// Lets the held job finish. Only one command may have reached MATLAB, and the Compare
		// Results click must have left no "Comparing" line in the log.
		release.countDown();
		gui.waitForFinish();
		assertEquals(1, asked.size());
		assertTrue(gui.getLogData(), gui.getLogData().contains("Simulink simulation successful"));
		assertFalse(gui.getLogData(), gui.getLogData().contains("Comparing"));
	}

	@Test
	public void pllCheckThroughPllCmdAppliesTheSettings() throws Exception {
		// Registers a base clock block at m/Clock in model m before the PLL block is created, so
		// the PLL window has a base clock to read.
		Mask.init("BlockFactory", "com.torrazo.dspbuilder.blockset.altlab.BaseClock", "m", "m/Clock", null);
		Block block = block("PLL");
		PllGUI gui = open("PLL", block);
		button(gui, "Apply").doClick();
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1]", block.getParamMap().get("clock_mult"));
		assertTrue(matlab.toString(), matlab.toString().contains("set_param('m/PLL', 'num_clocks', '1')"));
	}

	@Test
	public void pllKeepsItsFactorsWhenTheStoredMultiplierIsNotANumber() throws Exception {
		Mask.init("BlockFactory", "com.torrazo.dspbuilder.blockset.altlab.BaseClock", "m", "m/Clock", null);
		Block block = block("PLL");
		PllGUI gui = open("PLL", block);
		// Names and values are parallel arrays. clock_mult is set to "x", which is not a number,
		// and Apply must still store the nine-entry all-ones multiplier list.
		gui.setSimulinkParameters(new Object[] { "num_clocks", "clock_mult", "clock_divide", "clock_export", "use_base_clock", "input_clock" },
				new Object[] { "1", "x", "[1]", "[1]", "on", "" });
		button(gui, "Apply").doClick();
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1]", block.getParamMap().get("clock_mult"));
	}

	@Test
	public void signalTapTriggerLevelChangeIsWrittenToTheStp() throws Exception {
		File stp = MdlXml.getQuartusStpFile(MdlXml.getQuartusProjectFile(mdl));
		stp.getParentFile().mkdirs();
		// Two bits of stp_node_1 serve as both trigger and data inputs of the single instance,
		// with one basic trigger level, a rising edge on bit 1.
		String wires = "<wire name='m:i|stp_node_1[0]'/><wire name='m:i|stp_node_1[1]'/>";
		Files.write(stp.toPath(), ("<session jtag_chain='' jtag_device=''><instance name='auto_signaltap_0'><signal_set>"
				+ "<config sample_depth='128'/><signal_vec><trigger_input_vec>" + wires + "</trigger_input_vec>"
				+ "<data_input_vec>" + wires + "</data_input_vec></signal_vec><trigger><events>"
				+ "<level type='basic'>'m:i|stp_node_1[1]' == rising edge</level>"
				+ "</events></trigger></signal_set></instance></session>").getBytes());
		SignalTapAnalyzerGUI gui = open("SignalTap", block("SignalTap"));
		JTree tree = find(gui.getContentPane(), JTree.class, new ArrayList<JTree>()).get(0);
		tree.setSelectionRow(0);
		// The window has several combo boxes. The trigger-level one is found as the first whose
		// first item is an ETriggerLevel.
		find(gui.getContentPane(), JComboBox.class, new ArrayList<JComboBox>()).stream()
				.filter(c -> c.getItemAt(0) instanceof ETriggerLevel).findFirst().get().setSelectedItem(ETriggerLevel.FALLING_EDGE);
		button(gui, "Change").doClick();
		// Rereads the .stp from disk. Comparing as a set requires every stored trigger level to be
		// FALLING_EDGE, whatever the number of nodes or their order.
		assertEquals(Collections.singleton(ETriggerLevel.FALLING_EDGE), new java.util.HashSet<ETriggerLevel>(
				new StpConfig(stp).getTriggerLevels().values()));
	}

	@Test
	public void resourceUsageWindowShowsTheBlocksUsage() throws Exception {
		Block block = block("ResourceUsage");
		// Two resource columns, with module m/add1 using 10 and 0 of them.
		ResourceUsage usage = new ResourceUsage(Arrays.asList("Logic Cells", "M4Ks"), null);
		usage.getModuleResourceUsage().add(new ResourceUsage.ModuleResourceUsage(Arrays.asList("m", "add1"), Arrays.asList("10", "0")));
		// The usage is stored on the block's IResourceReporter extension before the window opens,
		// so the window reads it when it is built.
		block.getExtension(IResourceReporter.class).setResourceUsage(usage);
		ResourceUsageGUI gui = open("ResourceUsage", block);
		ResourceUsageGUI.ResourceTestInfo add1 = gui.getResourcesForTest().get(1);
		assertEquals("add1", add1.getName());
		assertEquals(Arrays.asList("10", "0"), add1.getUsage());
	}

	@Test
	public void resourceUsageNodesWithoutCountsBlankTheTable() throws Exception {
		ResourceUsageGUI gui = open("ResourceUsage", block("ResourceUsage"));
		JTree tree = find(gui.getContentPane(), JTree.class, new ArrayList<JTree>()).get(0);
		// Row 0 is selected before any usage is set. All tree and model changes go through
		// invokeAndWait so they run on the event thread and finish before each check.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		ResourceUsage usage = new ResourceUsage(Arrays.asList("Logic Cells", "M4Ks"), null);
		usage.getModuleResourceUsage().add(new ResourceUsage.ModuleResourceUsage(Arrays.asList("m", "add1"), Arrays.asList("10", "0")));
		SwingUtilities.invokeAndWait(() -> gui.setResourceUsage(usage));
		JTable table = find(gui.getContentPane(), JTable.class, new ArrayList<JTable>()).get(0);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
		// The expected value is the Integer 10, not the string "10" stored in the usage, so the
		// table holds the count as a number for a node that has counts.
		assertEquals(10, table.getValueAt(0, 1));
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
		assertEquals("", table.getValueAt(0, 1));
	}

	@Test
	public void ipWindowAppliesTheChangedParameterToTheBlock() throws Exception {
		// ImportFactory lets the librarian read the entity XML written below.
		librarian(ImportFactory.class);
		File entity = tmp.newFile("ip.xml");
		// Entity ip has an integer generic width (default 8), one output port q whose width is
		// that generic, and ParameterEditor as its GUI provider. The first text field of the
		// window is therefore the one the test sets to 12.
		Files.write(entity.toPath(), ("<entity name='ip'><catalog display_name='IP'/><generic name='width' type='integer' default='8'/>"
				+ "<interface name='q' bustype='wire' direction='start'><port name='q' role='data' direction='Output' width='width'"
				+ " vhdl-type='STD_LOGIC_VECTOR'/></interface><megawizard_gui provider_class='" + ParameterEditor.class.getName()
				+ "'/></entity>").getBytes());
		EntityBlock block = Matlab.createEntityBlock(Matlab.loadModel(mdl), "ip", entity.getPath());
		EntityGUI gui = open("IP", block);
		find(gui.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0).setText("12");
		// OK is clicked on the event thread and awaited, so the block's parameters are updated
		// before the checks.
		SwingUtilities.invokeAndWait(button(gui, "OK")::doClick);
		assertTrue(block.getParamMap().get("entityParameterMap"), block.getParamMap().get("entityParameterMap")
				.contains("<entry key=\"width\">12</entry>"));
		assertTrue(matlab.toString(), matlab.toString().contains("set_param('m/ip', 'entityParameterMap'"));
	}

	@Test
	public void hilBuildsTheChosenModelsEntityAndCompilesIt() throws Exception {
		librarian(MdlFactory.class);
		// Both the session model m and the user model u get an XML file. u differs only by its
		// name, set by replacing the exact text model name="m".
		Files.write(MdlXml.getXmlFile(mdl).toPath(), MDLXML.getBytes());
		File user = tmp.newFile("u.mdl");
		Files.write(MdlXml.getXmlFile(user).toPath(), MDLXML.replace("model name=\"m\"", "model name=\"u\"").getBytes());
		HilIIBlock block = (HilIIBlock) block("HIL");
		HilIIGUI gui = open("HIL", block);
		choose(gui, user);
		// After u is chosen, the block's outNames holds u's single output out1, followed by a
		// space.
		assertEquals(gui.getLogData(), "out1 ", block.getParamMap().get("outNames"));
		// The device field is picked as the first empty editor pane of exactly the JEditorPane
		// class, which skips subclasses of it.
		find(gui.getContentPane(), JEditorPane.class, new ArrayList<JEditorPane>()).stream()
				.filter(p -> p.getClass() == JEditorPane.class && p.getText().isEmpty()).findFirst().get().setText("EP3C16F484C6");
		run(gui, "Compile");
		String qsf = new String(Files.readAllBytes(MdlXml.getQuartusSettingsFile(user).toPath()));
		assertTrue(gui.getLogData() + qsf, qsf.contains("EP3C16F484C6"));
		// Compiling also records the chosen model's Quartus project name on the block.
		assertEquals(MdlXml.getQuartusProjectName(user), block.getParamMap().get("QuartusProjectName"));
	}

	@Test
	public void hilTakesTheSecondChosenModelsNameAndPorts() throws Exception {
		librarian(MdlFactory.class);
		File first = tmp.newFile("u.mdl");
		File second = tmp.newFile("v.mdl");
		Files.write(MdlXml.getXmlFile(first).toPath(), MDLXML.replace("model name=\"m\"", "model name=\"u\"").getBytes());
		// The second model is named v and its output out1 is renamed res. Choosing it after u must
		// replace both the entity name and the output names.
		Files.write(MdlXml.getXmlFile(second).toPath(), MDLXML.replace("model name=\"m\"", "model name=\"v\"")
				.replace("out1", "res").getBytes());
		HilIIBlock block = (HilIIBlock) block("HIL");
		HilIIGUI gui = open("HIL", block);
		choose(gui, first);
		choose(gui, second);
		assertEquals(gui.getLogData(), "v", block.getEntityName());
		assertEquals(gui.getLogData(), "res ", block.getParamMap().get("outNames"));
	}

	/** The blockset's entities are in the MATLAB session's librarian, but not in the one the HIL build makes. */
	@Test
	public void hilSimulationStopsWhenTheWrapperCannotBeBuilt() throws Exception {
		librarian(MdlFactory.class);
		File user = tmp.newFile("u.mdl");
		Files.write(MdlXml.getXmlFile(user).toPath(), MDLXML.replace("model name=\"m\"", "model name=\"u\"").getBytes());
		HilIIBlock block = (HilIIBlock) block("HIL");
		HilIIGUI gui = open("HIL", block);
		choose(gui, user);
		// The session librarian was already built with the blockset provider. Clearing the
		// property now leaves only librarians created afterwards, such as the one the HIL build
		// makes, without it. The finally block restores the property for later tests.
		System.setProperty("librarian.providers", "");
		try {
			choose(gui, user);
			block.loadSimulationModelInformation();
			fail("simulation set up without the HIL wrapper");
		} catch (DSPBLocationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("alt_dspbuilder_jtag_interface"));
		} finally {
			System.setProperty("librarian.providers", BlockProvider.class.getName());
		}
	}

	@Test
	public void hilWithoutAModelReportsItInsteadOfFailing() throws Exception {
		HilIIGUI gui = open("HIL", block("HIL"));
		// Burst mode is applied first, then frame mode. With no model chosen, frame mode must log
		// the error and leave its button unselected.
		button(gui, "Apply burst mode ").doClick();
		AbstractButton frameMode = button(gui, "Apply frame mode");
		frameMode.doClick();
		assertTrue(gui.getLogData(), gui.getLogData().contains("Error: No model has been selected."));
		assertFalse(frameMode.isSelected());
		find(gui.getContentPane(), JEditorPane.class, new ArrayList<JEditorPane>()).stream()
				.filter(p -> p.getClass() == JEditorPane.class && p.getText().isEmpty()).findFirst().get().setText("EP3C16F484C6");
		run(gui, "Compile");
		assertTrue(gui.getLogData(), gui.getLogData().contains("Please choose a model first"));
	}

	/** Picks the file in the HIL window's Choose dialog. */
	private static void choose(HilIIGUI gui, File file) throws Exception {
		// The click is posted with invokeLater because the Choose dialog is modal and would block
		// an invokeAndWait until it closed. The loop polls every 50 ms for a showing dialog that
		// holds a JFileChooser.
		SwingUtilities.invokeLater(button(gui, " Choose  ")::doClick);
		JFileChooser chooser = null;
		while (chooser == null) {
			Thread.sleep(50);
			chooser = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
					.flatMap(w -> find(((JDialog) w).getContentPane(), JFileChooser.class, new ArrayList<JFileChooser>()).stream())
					.findFirst().orElse(null);
		}
		// An effectively final copy so the lambda below can use it.
		JFileChooser picked = chooser;
		SwingUtilities.invokeAndWait(() -> {
			picked.setSelectedFile(file);
			picked.approveSelection();
		});
		// Flushes the events the approval queued, so the window has read the chosen model's XML
		// before the caller's checks.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Model m with clock domain clk, input in1, a depth-1, 8-bit delay d1 and output out1, wired
	 * in1 to d1 to out1. Each trailing backslash in the text block joins lines, so everything
	 * after the XML declaration forms one line. The tests' replace calls depend on the exact
	 * substrings model name="m" and out1.
	 */
	private static final String MDLXML = """
			<?xml version="1.0" encoding="UTF-8"?>
			<model name="m" synthesizable="false" checksum="0"><clockdomain name="clk" clockName="clock" period="10 ns" phaseDelay="0 ns" reset="aclr" resetType="ACTIVE_HIGH"/>\
			<block><interfaceBlock name="in1" synthesizable="false" entityName="wire" isStart="false">\
			<connectionPoint name="in1" index="0" direction="output" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="wire"/>\
			<connectionPoint name="in1_simulink" index="0" direction="input" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="simulink"/>\
			<ioFile portname="in1" filename="m_in1.salt"/></interfaceBlock></block>\
			<block><interfaceBlock name="out1" synthesizable="false" entityName="wire" isStart="true">\
			<connectionPoint name="out1" index="0" direction="input" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="wire"/>\
			<connectionPoint name="out1_simulink" index="0" direction="output" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="simulink"/>\
			<ioFile portname="out1" filename="m_out1"/></interfaceBlock></block>\
			<block><libraryBlock name="d1" synthesizable="false" entityName="alt_dspbuilder_delay"><generic name="width" value="8"/><generic name="depth" value="1"/>\
			<connectionPoint name="input" index="0" direction="input" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="wire"/>\
			<connectionPoint name="output" index="0" direction="output" bwl="8" bwr="0" dataType="int" clockdomain="clk" type="wire"/></libraryBlock></block>\
			<signal><src block="in1" port="in1"/><dst block="d1" port="input"/></signal><signal><src block="d1" port="output"/><dst block="out1" port="out1"/></signal></model>
			""";
}
