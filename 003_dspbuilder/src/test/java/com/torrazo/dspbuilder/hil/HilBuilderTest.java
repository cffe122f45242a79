/*
 * Analyses a small model u into a module, wraps it in the HIL JTAG wrapper with HilBuilder and
 * checks the VHDL that SystemHDLGenerator writes for that wrapper. The model XML is assembled from
 * port() and signal(), and MdlFactory, given a librarian with the blockset's entities, turns it
 * into an IModule instance. FileBasedGenerateCallbacks collects the generated files, which are
 * only written when flush() is called. Analysis and generation report problems into one message
 * list, which must stay empty.
 */
package com.torrazo.dspbuilder.hil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.app.factory.MdlFactory;
import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.graph.system.SystemHDLGenerator;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HilBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A model's port: its interface block, whose design side is of the given direction and width. */
	private static String port(String name, boolean input, int width) {
		// The placeholders are name, suffix, direction and type. For example, port("sel", true, 3)
		// gives a wire point sel with direction output, a simulink point sel_simulink with
		// direction input, both 3 bits wide, and isStart false. An output port swaps both
		// directions and sets isStart true.
		String point = "<connectionPoint name='%s%s' index='0' direction='%s' bwl='" + width + "' bwr='0' dataType='int' clockdomain='clk' type='%s'/>";
		return "<block><interfaceBlock name='" + name + "' synthesizable='false' entityName='wire' isStart='" + !input + "'>"
				+ String.format(point, name, "", input ? "output" : "input", "wire")
				+ String.format(point, name, "_simulink", input ? "input" : "output", "simulink") + "</interfaceBlock></block>";
	}

	private static String signal(String from, String fromPort, String to, String toPort) {
		return "<signal><src block='" + from + "' port='" + fromPort + "'/><dst block='" + to + "' port='" + toPort + "'/></signal>";
	}

	/** The model's system, as the librarian's factory makes it, with inputs din (10 bits) and sel (3), outputs dout
	 * (through a delay), echo and tag; the wrapper's VHDL is written. */
	@Test
	public void wrapsAModelsInputsAndOutputsInTheJtagInterface() throws Exception {
		// The provider property is set before the librarian is created, which is when it is read.
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		File mdl = tmp.newFile("u.mdl");
		Files.write(MdlXml.getXmlFile(mdl).toPath(), ("<model name='u' synthesizable='false' checksum='0'><clockdomain name='clk' clockName='clock'"
				+ " period='10 ns' phaseDelay='0 ns' reset='aclr' resetType='ACTIVE_HIGH'/>" + port("din", true, 10) + port("sel", true, 3)
				+ port("dout", false, 10) + port("echo", false, 10) + port("tag", false, 3)
				+ "<block><libraryBlock name='d' synthesizable='false' entityName='alt_dspbuilder_delay'><generic name='width' value='10'/>"
				+ "<generic name='depth' value='1'/><connectionPoint name='input' index='0' direction='input' bwl='10' bwr='0' dataType='int'"
				+ " clockdomain='clk' type='wire'/><connectionPoint name='output' index='0' direction='output' bwl='10' bwr='0' dataType='int'"
				+ " clockdomain='clk' type='wire'/></libraryBlock></block>" + signal("din", "din", "d", "input") + signal("d", "output", "dout", "dout")
				+ signal("din", "din", "echo", "echo") + signal("sel", "sel", "tag", "tag") + "</model>").getBytes());
		ILibrarian librarian = LibrarianFactory.getLibrarian(null, null, null);
		MdlFactory factory = new MdlFactory();
		factory.setLibrarian(librarian);
		List<IMessage> messages = new ArrayList<IMessage>();
		// Takes the first catalog card the analysis yields and instantiates its element class as
		// the user module handed to the builder.
		IModule user = (IModule) factory.analyseFile(mdl, messages::add).iterator().next().getObject(IElementClass.class).newInstance();
		HilBuilder builder = new HilBuilder("u", mdl, tmp.getRoot(), null);
		builder.setModule(user);

		File dir = tmp.getRoot();
		FileBasedGenerateCallbacks callbacks = new FileBasedGenerateCallbacks(null, dir, dir, "u_hil");
		new SystemHDLGenerator(builder.buildHILWrapper()).generate("u_hil", messages::add, callbacks);
		// The wrapper's .vhd only exists on disk after flush, so the read below must follow it.
		callbacks.flush();

		// Comparing descriptions with an empty list shows the text of any problem when the test
		// fails.
		assertEquals(Collections.emptyList(), messages.stream().map(IMessage::getProblemDescription).collect(Collectors.toList()));
		String vhdl = new String(Files.readAllBytes(new File(dir, "u_hil.vhd").toPath()));
		// each input is fed through a bus build, each output split into the build of the JTAG q
		assertTrue(vhdl, vhdl.contains("din => my_alt_dspbuilder_bus_build_"));
		assertTrue(vhdl, vhdl.contains("sel => my_alt_dspbuilder_bus_build_"));
		// tag is driven straight from the 3-bit input sel, and the VHDL must connect u_tag to an
		// input of the wrapper.
		assertTrue(vhdl, vhdl.contains("input => u_tag"));
	}
}
