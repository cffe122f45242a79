/*
 * Runs SystemHDLGenerator over small module systems built from librarian entities, then checks the
 * VHDL it writes and the errors it reports. Each test gets a librarian whose providers come from a
 * system property. Modules are instantiated by entity name with a width parameter, and output goes
 * through FileBasedGenerateCallbacks into a temporary folder. Messages from generation collect in
 * a list that the first test expects to stay empty and the failure tests expect to hold exactly
 * one error. failingOn wraps the callbacks so that opening one chosen file throws, which shows
 * where and how the generator stops.
 */
package com.torrazo.dspbuilder.graph.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.etc.genericentity.ConnectionImpl;
import com.torrazo.etc.genericentity.ModuleSystemImpl;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;
import com.torrazo.etc.genericentity.xml.interfaces.ConnectionPointHelper;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemHDLGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled by messages::add during generate; JUnit 4 makes a new test instance for each test
	 * method, so each test starts with an empty list.
	 */
	private final List<IMessage> messages = new ArrayList<IMessage>();

	private static ILibrarian librarian() {
		// Set before LibrarianFactory is asked, because the librarian takes its providers from
		// this property.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		return LibrarianFactory.getLibrarian(null, null, null);
	}

	private static IModule module(ILibrarian librarian, String entity, int width) {
		// The entity's catalog card gives an element class whose newInstance makes a fresh module;
		// the cast expects the entity to be a module.
		IModule m = (IModule) librarian.findCatalogCard(IElementClass.class, IModule.class, entity, null, null)
				.getObject(IElementClass.class).newInstance();
		m.setValue("width", width);
		return m;
	}

	private static IConnectionPoint point(IModule m, String name) {
		return ConnectionPointHelper.findConnectionPoint(m.getConnectionPoints(), name);
	}

	/** A splitter bit into a bus build: both instances, their component and the signal between. */
	@Test
	public void writesTwoModulesAndTheSignalBetweenThem() throws IOException {
		ILibrarian librarian = librarian();
		// Width 2 on the splitter gives the external input din_input the type std_logic_vector(1
		// downto 0), as asserted below.
		IModule splitter = module(librarian, "alt_dspbuilder_bus_splitter", 2);
		IModule build = module(librarian, "alt_dspbuilder_bus_build", 1);
		// The system's element class is named top, which becomes the VHDL entity name.
		ModuleSystemImpl system = new ModuleSystemPrototypeImpl(new SystemGraphElementClass("top", null, librarian, null));
		system.addModule(splitter);
		system.addModule(build);
		ConnectionImpl wire = new ConnectionImpl();
		wire.setStart(point(splitter, "out1"));
		wire.setEnd(point(build, "in0"));
		system.addConnection(wire);
		// The external name joins the port name with an underscore, so din and input give
		// din_input in the entity's ports.
		system.externaliseConnectionPoint(point(splitter, "input"), "din", null, null);
		system.externaliseConnectionPoint(point(build, "output"), "dout", null, null);
		File dir = tmp.getRoot();
		// Both directories are the temporary folder and the base name is top, so the main file
		// ends up as top.vhd there.
		FileBasedGenerateCallbacks callbacks = new FileBasedGenerateCallbacks(null, dir, dir, "top");
		new SystemHDLGenerator(system).generate("top", messages::add, callbacks);
		// Without flush the output stays under a .tmp name, as the nested-system test shows, so
		// top.vhd would not exist yet.
		callbacks.flush();

		String vhdl = new String(Files.readAllBytes(new File(dir, "top.vhd").toPath()));
		assertTrue(vhdl, vhdl.contains("entity top is"));
		assertTrue(vhdl, vhdl.contains("din_input : in std_logic_vector(1 downto 0)"));
		assertTrue(vhdl, vhdl.contains("signal my_alt_dspbuilder_bus_splitter_out1 : std_logic;"));
		assertTrue(vhdl, vhdl.contains("my_alt_dspbuilder_bus_splitter : alt_dspbuilder_bus_splitter"));
		assertTrue(vhdl, vhdl.contains("my_alt_dspbuilder_bus_build : alt_dspbuilder_bus_build"));
		assertTrue(vhdl, vhdl.contains("input => din_input"));
		// out0 has no connection and is left open; out1 and in0 share the signal named after the
		// splitter instance and its port.
		assertTrue(vhdl, vhdl.contains("out0 => open"));
		assertTrue(vhdl, vhdl.contains("out1 => my_alt_dspbuilder_bus_splitter_out1"));
		assertTrue(vhdl, vhdl.contains("in0 => my_alt_dspbuilder_bus_splitter_out1"));
		assertTrue(vhdl, vhdl.contains("output => dout_output"));
		assertTrue(messages.isEmpty());
	}

	/** A nested system whose file cannot be opened stops the generation with an error. */
	@Test
	public void reportsANestedSystemThatCannotBeWritten() {
		ILibrarian librarian = librarian();
		SystemGraphElementClass inner = new SystemGraphElementClass("inner", null, librarian, null);
		// The inner system holds one bus build module and the outer holds an instance of inner, so
		// generation needs a second file, top_inner.vhd.
		new ModuleSystemPrototypeImpl(inner).addModule(module(librarian, "alt_dspbuilder_bus_build", 1));
		SystemGraphElementClass outer = new SystemGraphElementClass("outer", null, librarian, null);
		new ModuleSystemPrototypeImpl(outer).addModule(inner.newInstance());
		File dir = tmp.getRoot();
		// No flush follows, so whatever was written before the failure stays under its .tmp name.
		new SystemHDLGenerator(outer.newInstance()).generate("top", messages::add, failingOn("top_inner.vhd"));

		assertEquals(1, messages.size());
		assertEquals(EMessageLevel.Error, messages.get(0).getLevel());
		// The IOException's message is carried into the error text after the generated name.
		assertEquals("Unable to generate top: disk full", messages.get(0).getProblemDescription());
		// The top file was already opened when the nested file failed, and top_inner.vhd never
		// appears.
		assertTrue(new File(dir, "top.vhd.tmp").exists());
		assertFalse(new File(dir, "top_inner.vhd").exists());
	}

	/** A port properties file that cannot be opened stops the generation with an error. */
	@Test
	public void reportsAPortPropertiesFileThatCannotBeWritten() {
		ILibrarian librarian = librarian();
		SystemGraphElementClass top = new SystemGraphElementClass("top", null, librarian, null);
		new ModuleSystemPrototypeImpl(top).addModule(module(librarian, "alt_dspbuilder_bus_build", 1));
		new SystemHDLGenerator(top.newInstance()).generate("top", messages::add, failingOn("_portproperties.txt"));

		assertEquals(1, messages.size());
		assertEquals(EMessageLevel.Error, messages.get(0).getLevel());
		assertEquals("Unable to generate top: disk full", messages.get(0).getProblemDescription());
		// Unlike the nested-system case, no top.vhd.tmp is left behind when this file fails.
		assertFalse(new File(tmp.getRoot(), "top.vhd.tmp").exists());
	}

	/** Callbacks into the temporary folder that cannot open a file whose name ends in failingLeaf. */
	private FileBasedGenerateCallbacks failingOn(String failingLeaf) {
		File dir = tmp.getRoot();
		return new FileBasedGenerateCallbacks(null, dir, dir, "top") {
			@Override
			public OutputStream getOutputStream(String leaf, FileType type, FileCategory category) throws IOException {
				// endsWith matches a suffix, so any leaf ending in _portproperties.txt fails,
				// whatever its prefix.
				if (leaf.endsWith(failingLeaf)) {
					throw new IOException("disk full");
				}
				return super.getOutputStream(leaf, type, category);
			}
		};
	}
}
