package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.mdlxml.component_gen.SimulinkBlock;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the flows of the model factory share: the model file and its XML, the librarian and the
 * logger.
 */
public class FactoryResourceHolder {
	/** Name (or Simulink type) of the blockset's test-bench block. */
	private static final String TESTBENCH_BLOCK = "TestBench";

	private final File mdlFile;
	private final Model model;
	private final ILibrarian librarian;
	private final IMessageLogger logger;

	public FactoryResourceHolder(File mdlFile, Model model, ILibrarian librarian, IMessageLogger logger) {
		this.mdlFile = mdlFile;
		this.model = model;
		this.librarian = librarian;
		this.logger = logger;
	}

	public File getMdlFile() {
		return mdlFile;
	}

	public String getSystemName() {
		return MdlXml.getSystemName(mdlFile);
	}

	public Model getModel() {
		return model;
	}

	public ILibrarian getLibrarian() {
		return librarian;
	}

	public IMessageLogger getLogger() {
		return logger;
	}

	/**
	 * The parameters of the model's top-level test-bench block, empty when it has none.
	 */
	public Map<String, String> getTestBenchParameters() {
		Map<String, String> parameters = new HashMap<String, String>();
		for (Block b : model.getBlock()) {
			SimulinkBlock sb = b.getSimulinkBlock();
			if (sb != null && (TESTBENCH_BLOCK.equalsIgnoreCase(sb.getSubtype()) || TESTBENCH_BLOCK.equalsIgnoreCase(sb.getName()))) {
				for (Generic g : sb.getGeneric()) {
					parameters.put(g.getName(), g.getValue());
				}
			}
		}
		return parameters;
	}
}
