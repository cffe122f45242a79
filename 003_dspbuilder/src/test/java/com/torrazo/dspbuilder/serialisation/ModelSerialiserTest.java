/*
 * Exercises the serialisation side: a model's systems are built by hand, taken through the naming
 * and serialising steps, written to XML and read back. Black-box and advanced-blockset systems
 * write their import and script files into the folder MdlXml.getImportDirectory gives for a model
 * file. Every system comes from system(), so its clock domains are empty. Files go to a JUnit
 * temporary folder that is removed after each test, so no test sees another's output.
 */
package com.torrazo.dspbuilder.serialisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.serialisation.advancedblockset.ADSPBImportParser;
import com.torrazo.dspbuilder.serialisation.advancedblockset.AdvancedBlocksetSystemSerialiser;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IPort.Direction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * ModelSerialiser refuses without a licence, and the licence probe never grants one, so the jobs
 * behind it run through the systems it joins: a system here answers the clock domains (none) that
 * the model would give.
 */
public class ModelSerialiserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the path so the serialiser is named by p.getName() and placed at p; the anonymous
	 * subclass overrides only getClockDomains.
	 */
	private static SystemSerialiser system(String path) {
		SimulinkPath p = new SimulinkPath(path);
		return new SystemSerialiser(p.getName(), p) {
			@Override
			public Collection<ISimulinkClockDomain> getClockDomains() {
				return Collections.emptySet();
			}
		};
	}

	@Test
	public void refusesWithoutLicence() {
		try {
			// The constructor must throw: fail runs only if it returns, and the caught exception's
			// message must name the LM_LICENSE_FILE variable.
			new ModelSerialiser("m", "m.mdl", false);
			fail("no licence, yet the serialiser was made");
		} catch (DSPBuilderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("LM_LICENSE_FILE"));
		}
	}

	@Test
	public void modelReadsBackWithSameBlocksAndSignals() throws Exception {
		SystemSerialiser top = system("m");
		// The two ints after the value array match each block's port counts as used below: 0 and 1
		// for this Constant and the Inport, 1 and 1 for the Gain, 1 and 0 for the Outport and the
		// Scope.
		top.addBlock("m/src", "Constant", new String[] {"Value"}, new Object[] {"3"}, 0, 1, true, null);
		// As addSystem joins a subsystem, but without the model's clock names that it reserves.
		SystemSerialiser sub = system("m/sub");
		top.addBlock(sub, "m/sub");
		// Gives the subsystem block one input and one output port at the top level, so src and dst
		// have ports to connect to.
		top.createPortMapsForBlock("m/sub", 1, 1);
		sub.addBlock("m/sub/In1", "Inport", new String[] {"Port"}, new Object[] {"1"}, 0, 1, false, null);
		sub.addBlock("m/sub/Gain", "Gain", new String[] {"Gain"}, new Object[] {"2"}, 1, 1, false, null);
		sub.addBlock("m/sub/Out1", "Outport", new String[] {"Port"}, new Object[] {"1"}, 1, 0, false, null);
		top.addBlock("m/dst", "Scope", null, null, 1, 0, true, null);
		// connect takes the destination first, then the source: these two lines wire src into the
		// subsystem and the subsystem into dst.
		connect(top, "m/sub", "m/src");
		connect(top, "m/dst", "m/sub");
		connect(sub, "m/sub/Gain", "m/sub/In1");
		connect(sub, "m/sub/Out1", "m/sub/Gain");
		// preWriteXML's steps, then serialiseModel's
		top.identifyBusSubsystems();
		top.resolveGotos();
		top.simplifyChildren();
		top.chooseGlobalNames(new HDLIdentifiers(), null);
		top.chooseLocalNames(null);
		Model model = new Model();
		top.setupCommon(model);
		top.serialiseSystem(model);

		File f = tmp.newFile("m.mdlxml");
		XmlReaderWriter.writeXmlModel(model, f);
		Model back = XmlReaderWriter.readXMLModel(f);

		// A signal name joins source block, its port, destination block and its port, so src's
		// out0 into the subsystem's In1 gives src_out0_m_sub_In1. The subsystem comes back named
		// m_sub, while leaf blocks keep their short names.
		assertEquals(Arrays.asList("src", "m_sub", "dst"), names(back));
		assertEquals(Arrays.asList("src_out0_m_sub_In1", "m_sub_Out1_dst_in0"), signals(back));
		// Index 1 is the subsystem, as the order src, m_sub, dst asserted just above shows.
		SystemType backSub = back.getBlock()[1].getSystem();
		assertEquals(Arrays.asList("In1", "Gain", "Out1"), names(backSub));
		// Inside the subsystem the Inport's side is named output and the Outport's side input,
		// instead of out0 or in0.
		assertEquals(Arrays.asList("In1_output_Gain_in0", "Gain_out0_Out1_input"), signals(backSub));
	}

	private static void connect(SystemSerialiser s, String dest, String source) throws DSPBuilderException {
		// One source on port 0 of the destination; the two further lists are passed empty.
		s.addConnections(dest, Collections.singletonList(source), Collections.singletonList(0),
				Collections.<List<String>>emptyList(), Collections.<List<Integer>>emptyList());
	}

	private static List<String> names(SystemType s) {
		List<String> names = new ArrayList<String>();
		for (Block b : s.getBlock()) {
			// A block carries one of three kinds, and the name is taken from the system if
			// present, then from the built-in block, and otherwise from the library block.
			names.add(b.getSystem() != null ? b.getSystem().getName()
					: b.getSimulinkBlock() != null ? b.getSimulinkBlock().getName() : b.getLibraryBlock().getName());
		}
		return names;
	}

	private static List<String> signals(SystemType s) {
		List<String> names = new ArrayList<String>();
		for (Signal signal : s.getSignal()) {
			names.add(signal.getName());
		}
		return names;
	}

	@Test
	public void hdlBlackBoxWritesImportAndTclFiles() throws Exception {
		File mdl = new File(tmp.getRoot(), "m.mdl");
		HDLSystemSerialiser bb = blackBox("hdl/fir.vhd");
		// Only the model file's path is used, to find the import folder; the file itself is never
		// created.
		bb.createImportFiles(mdl, "fir", "fir_import");

		File dir = MdlXml.getImportDirectory(mdl);
		String entity = read(new File(dir, "fir_import.entityimport"));
		// The library block's entity fir_import wraps the HDL entity fir.
		assertTrue(entity, entity.contains("<entity name=\"fir_import\">") && entity.contains("name=\"x\"")
				&& entity.contains("hdl-name=\"fir\" language=\"VHDL\""));
		// The two add scripts reach the HDL file through $mdldir, while the .qip names it relative
		// to the import folder as ../hdl/fir.vhd.
		assertEquals("set_global_assignment -name \"SOURCE_FILE\" \"$mdldir/hdl/fir.vhd\"\n", read(new File(dir, "fir_import_add.tcl")));
		assertEquals("compile_file work \"$mdldir/hdl/fir.vhd\"\n", read(new File(dir, "fir_import_add_msim.tcl")));
		assertEquals("set_global_assignment -name \"SOURCE_FILE\" \"../hdl/fir.vhd\"\n", read(new File(dir, "fir_import.qip")));
	}

	@Test
	public void hdlFileOfUnknownLanguageIsRefused() throws Exception {
		try {
			blackBox("fir.txt").createImportFiles(new File(tmp.getRoot(), "m.mdl"), "fir", "fir_import");
			fail("a .txt file was imported as HDL");
		} catch (DSPBuilderException e) {
			// The language is chosen from the file extension, and the refusal quotes that
			// extension in single quotes.
			assertTrue(e.getMessage(), e.getMessage().contains("'txt'"));
		}
	}

	/** A black box as addBlackboxSystem joins it, with the HDL Entity block's settings and one port. */
	private static HDLSystemSerialiser blackBox(String hdlFile) {
		// The serialiser is cast to HDLSystemSerialiser so its HDL file, clock and reset names can
		// be set.
		HDLSystemSerialiser bb = (HDLSystemSerialiser) system("m").addBlackboxSystem("m/bb", 1, 0, null, true);
		bb.setHdlFile(hdlFile);
		bb.setClockName("clk");
		bb.setResetName("aclr");
		bb.addPort(new ConcreteSimulinkPort(bb, "x", 0, "clk", Direction.Input, new DSPBuilderType(8, 0, DSPBuilderType.DSPBuilderPortType.INT), "wire"));
		return bb;
	}

	@Test
	public void advancedBlocksetImportReadsEntityXml() throws Exception {
		File rtl = tmp.newFolder("rtl");
		AdvancedBlocksetSystemSerialiser adv = (AdvancedBlocksetSystemSerialiser) system("m").addAdvancedSystem("m/adv", 1, 1, null);
		// The second argument, areset, is the reset name that the import file later gives role
		// reset.
		adv.setSignalsParameters("clk", "areset", true, "clk", false, false, "10", "1");
		adv.setControlParameters(rtl.getPath(), 0, 0);
		// The entity XML that addExtraClocks reads, two levels above the generated HDL
		File xml = new File(new File(adv.getHdlFile()).getParentFile().getParent(), "m_adv_entity.xml");
		// The folder two levels up may not exist yet, so it is made before the XML is written.
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), ("<entity name='m_adv'><clock name='system' port='clk' reset='areset'/>"
				+ "<clock name='bus' port='clk' reset='areset'/><port name='busIn' width='16' direction='Input'/></entity>").getBytes());
		// loadDocument returns the root element, so its name attribute and the first port's width
		// come straight from the XML written above.
		Element entity = new ADSPBImportParser().loadDocument(xml);
		assertEquals("m_adv", entity.getAttribute("name"));
		assertEquals("16", ((Element) entity.getElementsByTagName("port").item(0)).getAttribute("width"));

		adv.addPort(new ConcreteSimulinkPort(adv, "valid", 0, "clk", Direction.Input, DSPBuilderType.SINGLE_BIT, "wire"));
		File mdl = new File(tmp.getRoot(), "m.mdl");
		adv.createImportFiles(mdl, "m_adv", "m_adv_entity");
		File dir = MdlXml.getImportDirectory(mdl);
		String imported = read(new File(dir, "m_adv_entity.entityimport"));
		// A single-bit port is imported as a 1-bit vector.
		assertTrue(imported, imported.contains("<entity name=\"m_adv_entity\">") && imported.contains("name=\"areset\" role=\"reset\"")
				&& imported.contains("name=\"valid\" role=\"wire\" vhdl-type=\"STD_LOGIC_VECTOR\" width=\"1\""));
		// Unlike the black box's one-line scripts, this add script opens by reading the install
		// root from an environment variable.
		assertTrue(read(new File(dir, "m_adv_entity_add.tcl")).startsWith("set quartus_dir $::env(QUARTUS_ROOTDIR)\n"));
	}

	private static String read(File f) throws Exception {
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void pathIsBelowItsAncestorSystemsOnly() {
		SimulinkPath path = new SimulinkPath("m/sub/from");
		// m/sub encloses m/sub/from, while m/other shares only the top-level m and is not an
		// ancestor.
		assertTrue(path.isAncestorSystem(new SimulinkPath("m/sub")));
		assertFalse(path.isAncestorSystem(new SimulinkPath("m/other")));
	}
}
