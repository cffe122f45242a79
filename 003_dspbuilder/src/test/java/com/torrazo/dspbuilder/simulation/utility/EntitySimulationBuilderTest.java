/*
 * Checks that loading an entity block's simulation model turns its module's functional SystemC
 * model into a C++ wrapper and then a DLL. The test finds the delay's element class among the
 * blockset's catalog cards and makes a module from it. It gives that module a SystemC extension
 * that prints a fixed marker. An EntityBlock subclass then supplies this module and replaces the
 * compile step, so the test can read the wrapper and create the DLL file. The assertions check the
 * wrapper text, the DLL path and the cycle-accuracy parameter.
 */
package com.torrazo.dspbuilder.simulation.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.simulation.cache.ModuleStub;
import com.torrazo.dspbuilder.simulation.templates.EntityBlockTemplate;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.moduleext.simulation.IModuleGetFunctionalSystemCModel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The simulation model of a blockset entity block whose module brings a functional SystemC model. */
public class EntitySimulationBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void writesTheFunctionalWrapperForTheBlocksModule() throws Exception {
		// A one-element array lets the lambda assign it; if no card matches, it stays null and the
		// cast call that adds the extension throws NullPointerException.
		IModule[] module = new IModule[1];
		new BlockProvider().initialise((ICatalogCard card, String id) -> {
			// Only cards whose id carries the entity XML prefix are asked for an element class;
			// every other card gives null and is skipped.
			IElementClass<IModule> ec = id.startsWith("com.torrazo.dspbuilder.entityxml.") ? card.getObject(IElementClass.class) : null;
			if (ec != null && ec.getName().equals("alt_dspbuilder_delay"))
				module[0] = ec.newInstance();
		});
		((IMutableModule) module[0]).addExtension(IModuleGetFunctionalSystemCModel.class, new IModuleGetFunctionalSystemCModel() {
			// Reporting true makes the block take the functional SystemC path for this module.
			public boolean hasFunctionalSystemCModel() {
				return true;
			}

			public void generateSystemC(OutputStream out, IMessageLogger logger) {
				// The wrapper assertion looks for exactly this marker text.
				new PrintStream(out).print("SC_MODULE(delay) {};");
			}
		});
		Model model = Cache.createModel("esb");
		// Only the path is set; the .mdl file itself is never created.
		model.setFilename(new File(tmp.getRoot(), "esb.mdl").getPath());
		// The final assertion expects this setting to come back as the string "false".
		model.setCycleAccuracyRequired(false);
		// Holds the wrapper text captured inside the compile override, so the test can inspect it
		// after loading.
		String[] wrapper = new String[1];
		EntityBlock block = new EntityBlock(new EntityBlockTemplate(), "esb/d") {
			@Override
			protected ModuleStub generateModuleStub() {
				// The stub comes from the module found above, with null for the other two
				// arguments.
				return ModuleStub.createFromIModule(null, module[0], null);
			}

			@Override
			public void compileSimulationModel() { // MATLAB's compiler: reads the wrapper, makes the DLL
				// Reads the C++ file named by the CPPFILE dynamic parameter and creates an empty
				// file at DLLFILE, so a DLL exists without compiling anything.
				try {
					wrapper[0] = new String(Files.readAllBytes(new File(getDynamicParam("CPPFILE")).toPath()));
					new File(getDynamicParam("DLLFILE")).createNewFile();
				} catch (Exception e) {
					// The override cannot throw checked exceptions, so I/O failures are rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		};
		// The block is registered with the model under its own name before its simulation model is
		// loaded.
		model.addBlock(block.getName(), block);
		block.loadSimulationModelInformation();
		assertTrue(wrapper[0], wrapper[0].contains("SC_MODULE(delay) {};") && wrapper[0].contains("{ \"output\", \"Output\", 8 }"));
		String dll = block.getDynamicParam("SimulationDLL");
		// The unescaped dot before "alt_" matches any one character, and the file must also exist.
		assertTrue(dll, dll.matches(".*DSPBuilder_sim_temp.alt_dspbuilder_delay_GN[0-8]{8}_bit_acc\\.dll") && new File(dll).isFile());
		assertEquals("false", block.getDynamicParam("cycle_accuracy_required"));
	}
}
