/*
 * Stand-in for the host's generation manager (a Quartus component). It finds the system's catalog
 * card through the librarian stand-in, among the cards that the librarian's factories make from the
 * extra sources (else in the librarian's own catalog), and runs the synthesis VHDL file set of a new
 * instance into the db folder beside the project file, the generation cache that the collector
 * (CollectorMain of the stand-in jvgen.jar) copies from. As the Quartus link of the callbacks it
 * names each child the file sets instantiate and generates it there too, through its own
 * synthesis file set. The quartus_map stand-in runs it (main) for analysis and elaboration.
 */
package com.torrazo.genman;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.gen.IGenerationManager;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.etc.entitywiring.FileBasedGenerateCallbacks;
import com.torrazo.etc.genericentity.PrintStreamMessageLogger;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerationManager implements IGenerationManager {

	/**
	 * What the quartus_map stand-in runs for analysis and elaboration: GenerationManager <system>
	 * <project file> <model>... generates the system from its models into the project's db folder.
	 */
	public static void main(String[] args) {
		Options options = new Options(null);
		options.setProjectFile(new File(args[1]));
		List<File> models = new ArrayList<File>();
		for (int i = 2; i < args.length; i++) {
			models.add(new File(args[i]));
		}
		options.setExtraSources(models);
		new GenerationManager().generate(args[0], null, options, new PrintStreamMessageLogger(System.out));
	}

	@Override
	public void generate(String systemName, IVersion version, Options options, final IMessageLogger logger) {
		ILibrarian librarian = LibrarianFactory.getLibrarian(options.getQuartusRootDir(), null, logger);
		ICatalogCard found = null;
		if (options.getExtraSources() != null) {
			for (File source : options.getExtraSources()) {
				for (ICatalogCard card : librarian.analyse(source, false, logger)) {
					if (systemName.equals(card.getName()) && card.getObject(IElementClass.class) != null
							&& (version == null || card.getVersion() != null
									&& Arrays.equals(version.getNumbers(), card.getVersion().getNumbers()))) {
						found = card;
					}
				}
			}
		}
		if (found == null) {
			// the librarian reports a card it does not hold
			found = librarian.findCatalogCard(IElementClass.class, IModule.class, systemName, version, logger);
			if (found == null) {
				return;
			}
		}
		IModule system = (IModule) found.getObject(IElementClass.class).newInstance();
		File db = new File(options.getProjectFile().getAbsoluteFile().getParentFile(), "db");
		SynthLink link = new SynthLink(logger);
		FileBasedGenerateCallbacks callbacks = new FileBasedGenerateCallbacks(link, db, db, systemName);
		link.callbacks = callbacks;
		if (!runSynthesisFileSet(system, systemName, logger, callbacks)) {
			logger.receiveMessage(MessageFactory.createErrorMessage("System " + systemName + " has no VHDL synthesis file set",
					"Check the model's entity."));
		}
		callbacks.flush();
	}

	/**
	 * Names each distinct child (element class and parameter values) after its class, with a
	 * number when the class already has a name, and generates it the first time.
	 */
	private static final class SynthLink implements IQuartusSynthLink {
		private final Map<String, String> names = new HashMap<String, String>();
		private final IMessageLogger logger;
		private IGenerateCallbacks callbacks;

		SynthLink(IMessageLogger logger) {
			this.logger = logger;
		}

		@Override
		public String getChildTypeName(IModule module) {
			String base = module.getElementClass().getName();
			StringBuilder key = new StringBuilder(base);
			for (IParameterDescriptor pd : module.getParameterDescriptors()) {
				key.append(';').append(pd.getName()).append('=').append(module.getValueString(pd.getName()));
			}
			String name = names.get(key.toString());
			if (name == null) {
				name = names.containsValue(base) ? base + "_" + names.size() : base;
				names.put(key.toString(), name);
				runSynthesisFileSet(module, name, logger, callbacks);
			}
			return name;
		}

		@Override
		public void registerFiles(Collection<File> files) {
		}

		@Override
		public void registerName(String type, String name, File file, int line) {
		}
	}

	private static boolean runSynthesisFileSet(IModule module, String name, IMessageLogger logger,
			IGenerateCallbacks callbacks) {
		IModuleGenerateFileSets sets = module.getExtension(IModuleGenerateFileSets.class);
		if (sets != null) {
			for (IModuleGenerateFileSets.IFileSet set : sets.getAvailableFilesets()) {
				if (set.getPurpose().contains(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL)) {
					set.generate(name, logger, callbacks);
					return true;
				}
			}
		}
		return false;
	}
}
