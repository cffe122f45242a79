package com.torrazo.dspbuilder.graph.system;

import com.torrazo.dspbuilder.common.DSPBuilderCatalogCardInfo;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.ModuleSystemElementClass;
import com.torrazo.etc.genericentity.ModuleSystemImpl;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

/**
 * Element class of a blockset system, the catalog card of a model. Its instances copy the
 * prototype system (ModuleSystemPrototypeImpl) and are blockset systems whose synthesis VHDL
 * the SystemHDLGenerator writes, with the test bench when one is set.
 */
@SuppressWarnings("serial")
public class SystemGraphElementClass extends ModuleSystemElementClass implements ITestBench {
	private IModule testbench = null;

	/**
	 * @param name the name of the system and its HDL entity
	 * @param sourceFile the file the system comes from, or null
	 * @param logger the caller's logger; the file sets report to the logger they are given
	 */
	public SystemGraphElementClass(String name, File sourceFile, com.torrazo.librarianinterfaces.ILibrarian librarian,
			IMessageLogger logger) {
		setName(name);
		setDisplayName(name);
		setVersion(DSPBuilderCatalogCardInfo.getDSPBuilderVersion());
		if (sourceFile != null) {
			addSourceFile(sourceFile);
		}
		init(librarian, Collections.emptyList());
		addExtension(ITestBench.class, this);
	}

	@Override
	public void setTestbenchModule(IModule testbench) {
		this.testbench = testbench;
	}

	@Override
	public IModule newInstance() {
		ModuleSystemImpl system = (ModuleSystemImpl) super.newInstance();
		system.addExtension(IDSPBuilderSystem.class, new IDSPBuilderSystem() {
		});
		SystemHDLGenerator generator = new SystemHDLGenerator(system);
		if (testbench != null) {
			generator.setTestbenchGenerator(new TestBenchFileSet(testbench));
		}
		system.addGenerator(generator);
		return system;
	}

	/**
	 * Writes the test bench system's VHDL; its children, the system among them, are named
	 * through the callbacks.
	 */
	private static final class TestBenchFileSet implements IModuleGenerateFileSets.IFileSet {
		private final IModule testbench;

		TestBenchFileSet(IModule testbench) {
			this.testbench = testbench;
		}

		@Override
		public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks) {
			try {
				EntityHDLWriter.writeHDL(outputName, testbench, testbench.getExtension(IModuleSystem2.class),
						new EntityHdlOptions(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL), callbacks, logger, null);
			} catch (Exception e) {
				logger.receiveMessage(MessageFactory.createErrorMessage(
						"Unable to generate the test bench " + outputName + ": " + e.getMessage(), ""));
			}
		}

		@Override
		public String getDisplayName() {
			return "testbench";
		}

		@Override
		public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
			return Collections.singleton(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
		}
	}
}
