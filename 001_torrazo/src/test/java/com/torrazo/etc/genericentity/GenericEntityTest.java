/*
 * Tests the generic entity framework on the example entity from ExampleEntityFactory and on small
 * entity XML files written into a temporary folder. newExample builds a fresh module from
 * EXAMPLE_XML on every call, so no test sees parameter values set by another. refusal writes a
 * file, has GenericBlockFactory parse it, and hands back the SAXException's message. Through these
 * the tests follow an entity from its printed description through validation and conditional
 * connection points to child instantiation and the writing of VHDL, including how import errors
 * and write failures are reported.
 */
package com.torrazo.etc.genericentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.etc.genericentity.example.ExampleEntityFactory;
import com.torrazo.etc.genericentity.example.ExampleJavaGenerator;
import com.torrazo.etc.genericentity.xml.interfaces.ConnectionPointHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/** Entity framework: the example entity from XML to block type, module, validation and HDL. */
public class GenericEntityTest {

	/**
	 * Generated HDL and the entity files written here go under this folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IModule newExample() {
		// Every call makes a new element class and a new instance, so parameter changes never
		// carry over between tests.
		return (IModule) ExampleEntityFactory.createExampleElementClass(ExampleEntityFactory.EXAMPLE_XML).newInstance();
	}

	/**
	 * Names come back in the order the module lists its points, and the list is rebuilt on every
	 * call from the module's current points.
	 */
	private static List<String> pointNames(IModule m) {
		List<String> names = new ArrayList<String>();
		for (IConnectionPoint cp : m.getConnectionPoints()) {
			names.add(cp.getName());
		}
		return names;
	}

	@Test
	public void exampleFactoryPrintsBlockTypeAndInstance() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured so the printed descriptions can be searched; finally
		// restores it even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			ExampleEntityFactory.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s, s.contains("Information for element class example"));
		assertTrue(s, s.contains("width: 'Data width'. Defaults to 8"));
		assertTrue(s, s.contains("Information for IModule my_example"));
		assertTrue(s, s.contains("Point: data_in") && s.contains("Port: d role: data"));
	}

	@Test
	public void moduleFileSetWritesVhdl() throws Exception {
		IModule m = newExample();
		// The width is set as a string; the VHDL must show it in the comment line "-- width ==>
		// 12".
		m.setValueString("width", "12");
		File dir = tmp.getRoot();
		FileBasedGenerateCallbacks cb = new FileBasedGenerateCallbacks(dir, "top");
		List<IMessage> msgs = new ArrayList<IMessage>();
		for (IModuleGenerateFileSets.IFileSet fs : m.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets()) {
			// The instance name "example_inst" decides the file name, which becomes
			// hdl/example_inst.vhd under the temporary root.
			fs.generate("example_inst", msgs::add, cb);
		}
		File vhd = new File(new File(dir, "hdl"), "example_inst.vhd");
		assertTrue(cb.getCreatedFiles().containsKey(vhd));
		String text = new String(Files.readAllBytes(vhd.toPath()));
		assertTrue(text, text.contains("-- width ==> 12"));
		assertTrue(msgs.isEmpty());
	}

	@Test
	public void childInstantiationGivesHdlParameters() {
		IModule m = newExample();
		m.setValueString("width", "12");
		IGenerateCallbacks cb = new FileBasedGenerateCallbacks(tmp.getRoot(), "top");
		// The child's HDL parameters hold the width as the string that was set, "12".
		assertEquals("12", cb.triggerChildInstantiation(m, FileType.VHDL).getChildHdlParameters().get("width"));
	}

	@Test
	public void parameterOutOfRangeFailsValidation() {
		IModule m = newExample();
		List<IMessage> msgs = new ArrayList<IMessage>();
		// The default width passes and adds nothing to the list, so the single message counted
		// below comes from the 64, which lies outside 1 to 32.
		assertTrue(m.validate(msgs::add));
		m.setValueString("width", "64");
		assertFalse(m.validate(msgs::add));
		assertEquals(1, msgs.size());
		assertEquals("The value of \"Data width\" is illegal.", msgs.get(0).getProblemDescription());
		assertEquals("Allowed values are: 1 to 32", msgs.get(0).getSuggestion());
	}

	@Test
	public void falseConditionGivesNoConnectionPoint() {
		IModule m = newExample();
		// The enable point exists only while use_enable is true, and the points are read again
		// after the change.
		assertFalse(pointNames(m).contains("enable"));
		m.setValueString("use_enable", "true");
		assertTrue(pointNames(m).contains("enable"));
	}

	/** The SAXException's message for an entity file of this text; fails when the file is accepted. */
	private String refusal(String entityXml) throws Exception {
		// newFile() picks a unique name, so this helper can be called several times in one test.
		File xml = tmp.newFile();
		Files.write(xml.toPath(), entityXml.getBytes());
		try {
			new GenericBlockFactory().createElementClass(xml.toURI().toURL(), null);
		} catch (SAXException e) {
			return e.getMessage();
		}
		// fail throws, so the return after it is never reached; Java still requires one.
		fail("entity accepted: " + entityXml);
		return null;
	}

	@Test
	public void entityBreakingSchemaIsRefused() throws Exception {
		// A generic without a type attribute breaks the schema, and the message names the missing
		// 'type'.
		String message = refusal("<entity name='bad'><generic name='w' default='1'/></entity>");
		assertTrue(message, message.contains("'type'"));
	}

	@Test
	public void importedFileGivesItsGenerics() throws Exception {
		File xml = tmp.newFile("imports.xml");
		// The import names the example entity by the EXAMPLE_XML value, so its generics, width
		// among them, must appear on the importing entity.
		Files.write(xml.toPath(), ("<entity name='imports'><import file='" + ExampleEntityFactory.EXAMPLE_XML + "'/></entity>").getBytes());
		List<String> names = new ArrayList<String>();
		for (IParameterStatics ps : new GenericBlockFactory().createElementClass(xml.toURI().toURL(), null).getParameterStatics()) {
			names.add(ps.getName());
		}
		assertTrue(names.toString(), names.contains("width"));
	}

	@Test
	public void missingImportFileIsAParseError() throws Exception {
		// An import of a name that does not exist is a parse error, and its message carries that
		// name.
		String message = refusal("<entity name='imports'><import file='no.such.entity'/></entity>");
		assertTrue(message, message.contains("no.such.entity"));
	}

	@Test
	public void localPointReadsAParameterSetOnALaterPointAsOnANewPoint() {
		// All three calls pass no librarian and ask for the same bus type, "late_bus"; the point
		// from the middle call has enabled set to false.
		IMutableConnectionPoint early = ConnectionPointHelper.getConnectionPointFromLibrarian(null, "late_bus", true);
		ConnectionPointHelper.getConnectionPointFromLibrarian(null, "late_bus", true).setValueString("enabled", "false");
		IMutableConnectionPoint late = ConnectionPointHelper.getConnectionPointFromLibrarian(null, "late_bus", true);
		// The first point must read enabled the same way as a point fetched after the change.
		assertEquals(late.getValue("enabled", Boolean.class), early.getValue("enabled", Boolean.class));
	}

	@Test
	public void legacyGeneratorsReportAnHdlFileThatCannotBeWritten() throws Exception {
		File xml = tmp.newFile("plain.xml");
		// The plain entity has one single-bit output and uses the example Java generator for VHDL,
		// so both the generator and the example's own generator are exercised.
		Files.write(xml.toPath(), ("<entity name='plain'><interface name='q' bustype='wire' direction='start'><port name='q' role='data'"
				+ " direction='Output' width='1'/></interface><hdl><java-generator class='" + ExampleJavaGenerator.class.getName()
				+ "' language='VHDL'/></hdl></entity>").getBytes());
		IModule plain = new GenericBlockFactory().createElementClass(xml.toURI().toURL(), null).newInstance();
		// A file named hdl takes the place where generated files would be written, so no HDL file
		// can be written there.
		File notADirectory = tmp.newFile("hdl");
		List<IMessage> msgs = new ArrayList<IMessage>();
		for (IModule m : new IModule[] { plain, newExample() }) {
			m.getGenerator().setDestinationPaths(null, notADirectory);
			m.getGenerator().generateHDL("inst", msgs::add, null);
		}
		// One message per module is expected, and the first must name the file that could not be
		// written.
		assertEquals(2, msgs.size());
		assertTrue(msgs.get(0).getProblemDescription(), msgs.get(0).getProblemDescription().startsWith("Unable to write inst.vhd"));
	}
}
