/*
 * Checks that BlockProvider offers the blockset's XML entities as element classes, and that their
 * modules validate and write VHDL. offered() gathers the provider's cards and generate() turns one
 * configured module into the text of its .vhd file, so each test only sets parameters and inspects
 * strings. The last test goes through recreate instead, asking for every file that each package's
 * Index annotation lists while it watches standard error.
 */
package com.torrazo.dspbuilder.blockgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The blockset's entities as BlockProvider offers them, and the VHDL they write. */
public class BlockProviderTest {

	/**
	 * The trailing dot lets this prefix both filter reference ids and build new ones, e.g. PKG +
	 * "testbench" + "." + a listed file name.
	 */
	private static final String PKG = "com.torrazo.dspbuilder.entityxml.";

	/**
	 * Each test gets a fresh root, but the two generate calls inside one test write into the same
	 * folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Entity name to element class, for every card the provider gives. */
	private static Map<String, IElementClass<IModule>> offered() {
		Map<String, IElementClass<IModule>> classes = new HashMap<String, IElementClass<IModule>>();
		// The lambda serves as the provider's Adder; cards whose reference id lies outside the
		// entityxml package are skipped.
		new BlockProvider().initialise((ICatalogCard card, String id) -> {
			if (id.startsWith(PKG)) {
				// Keyed by the element class's own name, so a later card with the same name
				// replaces an earlier one.
				IElementClass<IModule> ec = card.getObject(IElementClass.class);
				classes.put(ec.getName(), ec);
			}
		});
		return classes;
	}

	private String generate(IModule m, String name) throws Exception {
		List<IMessage> msgs = new ArrayList<IMessage>();
		// Validation messages go into the same list as generation messages, so any warning at this
		// point also fails the emptiness check below.
		assertTrue(m.validate(msgs::add));
		FileBasedGenerateCallbacks cb = new FileBasedGenerateCallbacks(tmp.getRoot(), "top");
		// Every available file set generates under the instance name and reports into the same
		// list.
		for (IModuleGenerateFileSets.IFileSet fs : m.getExtension(IModuleGenerateFileSets.class).getAvailableFilesets()) {
			fs.generate(name, msgs::add, cb);
		}
		// The list's text is the failure message, so a failing run shows what was reported.
		assertTrue(msgs.toString(), msgs.isEmpty());
		// The file is expected in the hdl subfolder under the instance name, e.g. "tb_clock_inst"
		// gives hdl/tb_clock_inst.vhd.
		File vhd = new File(new File(tmp.getRoot(), "hdl"), name + ".vhd");
		// The callbacks are new on each call, so this passes only if this run created the file; a
		// file left by an earlier call in the same test does not count.
		assertTrue(cb.getCreatedFiles().containsKey(vhd));
		return new String(Files.readAllBytes(vhd.toPath()));
	}

	@Test
	public void offersEntitiesAndWritesTestBenchClock() throws Exception {
		Map<String, IElementClass<IModule>> classes = offered();
		for (String name : new String[] { "alt_dspbuilder_testbench_clock", "alt_dspbuilder_testbench_salt",
				"alt_dspbuilder_testbench_capture", "alt_dspbuilder_port", "alt_dspbuilder_constant",
				"alt_dspbuilder_global_reset", "alt_dspbuilder_signaltap_node", "alt_dspbuilder_delay" }) {
			assertTrue(name, classes.containsKey(name));
		}
		IModule clock = classes.get("alt_dspbuilder_testbench_clock").newInstance();
		// The period string shows up verbatim in the VHDL constant, and a cascade depth of 2 shows
		// up as sync(2).
		clock.setValueString("PERIOD", "20 ns");
		clock.setValue("RESET_REGISTER_CASCADE_DEPTH", 2);
		String vhdl = generate(clock, "tb_clock_inst");
		assertTrue(vhdl, vhdl.contains("entity tb_clock_inst is") && vhdl.contains("tb_clock : out std_logic"));
		assertTrue(vhdl, vhdl.contains("constant PERIOD : time := 20 ns;"));
		assertTrue(vhdl, vhdl.contains("reg_aclr_out <= sync(2);"));
	}

	@Test
	public void hdlTypeChoosesDataPortType() throws Exception {
		IModule salt = offered().get("alt_dspbuilder_testbench_salt").newInstance();
		// A WIDTH of 8 gives a bus of 7 downto 0; setting HDLTYPE to STD_LOGIC on the same
		// instance afterwards must turn it into a single bit taken from v(0).
		salt.setValue("WIDTH", 8);
		salt.setValueString("XFILE", "in.salt");
		assertTrue(generate(salt, "vec").contains("output : out std_logic_vector(7 downto 0)"));
		salt.setValueString("HDLTYPE", "STD_LOGIC");
		String vhdl = generate(salt, "bit");
		assertTrue(vhdl, vhdl.contains("output : out std_logic)") && vhdl.contains("output <= v(0);"));
	}

	@Test
	public void everyEntityTheIndexClassesNameLoadsWithoutError() {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Anything printed to standard error while loading ends up in buf; the autoflush flag
		// makes it visible before the check at the end.
		System.setErr(new PrintStream(buf, true));
		List<String> missing = new ArrayList<String>();
		try {
			for (String pkg : new String[] { "altlab", "arithmetic", "complex", "gatecontrol", "io", "ratechange",
					"storage", "statemachinefunctions", "testbench" }) {
				// A package with no Index class ends the test through the AssertionError below.
				for (String file : Class.forName(PKG + pkg + ".Index").getAnnotation(XMLEntities.class).files()) {
					// A fresh provider rebuilds each entity from its reference id alone, with no
					// card; null means it could not be made.
					if (new BlockProvider().recreate(null, PKG + pkg + "." + file) == null) {
						missing.add(pkg + "." + file);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		} finally {
			// Restoring in finally keeps standard error redirected only for this test, even when
			// it fails.
			System.setErr(err);
		}
		assertTrue(missing.toString(), missing.isEmpty());
		// Loading must also be silent: any text on standard error fails the test even when every
		// entity was made.
		assertEquals("", buf.toString());
	}
}
