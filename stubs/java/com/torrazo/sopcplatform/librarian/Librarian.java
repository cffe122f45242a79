/*
 * Stand-in for the host's IP librarian. It holds the catalog cards that its providers give it and
 * those its factories make from the files of its search path, and finds them by type, name and
 * version. Its providers and factories are a setting of the stand-in: the system properties
 * librarian.providers and librarian.factories, each a comma-separated list of classes with a
 * no-argument constructor (ICatalogCardProvider, ICatalogCardFactory); a factory may be limited to
 * the file types it reads, as in "class:xml" or "class:mdl|slx". E.g.
 * -Dlibrarian.providers=com.torrazo.dspbuilder.blockgen.BlockProvider
 * -Dlibrarian.factories=com.torrazo.dspbuilder.blockgen.ImportFactory:xml
 */
package com.torrazo.sopcplatform.librarian;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.PrintStreamMessageLogger;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Librarian implements ILibrarian {

	public static final String PROVIDERS_PROPERTY = "librarian.providers";
	public static final String FACTORIES_PROPERTY = "librarian.factories";

	private final List<ICatalogCard> catalog = new ArrayList<ICatalogCard>();
	/** Each factory, with the file types it is given (null for every file). */
	private final Map<ICatalogCardFactory, List<String>> factories = new LinkedHashMap<ICatalogCardFactory, List<String>>();

	/**
	 * Throws IllegalStateException if a configured class cannot be made.
	 */
	Librarian(List<String> searchPath, IMessageLogger logger) {
		for (String entry : classNames(FACTORIES_PROPERTY)) {
			String[] classAndTypes = entry.split(":", 2);
			ICatalogCardFactory factory = (ICatalogCardFactory) create(classAndTypes[0]);
			factory.setLibrarian(this);
			factories.put(factory, classAndTypes.length > 1 ? Arrays.asList(classAndTypes[1].toLowerCase().split("\\|")) : null);
		}
		for (String name : classNames(PROVIDERS_PROPERTY)) {
			ICatalogCardProvider provider = (ICatalogCardProvider) create(name);
			provider.setLibrarian(this);
			provider.initialise((card, referenceId) -> catalog.add(card));
		}
		for (String directory : searchPath) {
			catalog.addAll(analyse(new File(directory), false, logger));
		}
	}

	private static List<String> classNames(String property) {
		List<String> names = new ArrayList<String>();
		for (String name : System.getProperty(property, "").split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	private static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Librarian cannot make " + className, e);
		}
	}

	private static int[] numbers(IVersion version) {
		return version == null ? new int[0] : version.getNumbers();
	}

	/**
	 * The card of that type, subtype and name whose version numbers equal those asked for, or the
	 * newest such card for a null version. A missing card is reported to the logger.
	 */
	@Override
	public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version,
			IMessageLogger logger) {
		ICatalogCard found = null;
		for (ICatalogCard card : getCatalog(type)) {
			if (name.equals(card.getName())
					&& (subtype == null || card.getSubtype() != null && subtype.isAssignableFrom(card.getSubtype()))
					&& (version == null ? found == null || Arrays.compare(numbers(card.getVersion()), numbers(found.getVersion())) > 0
							: Arrays.equals(numbers(version), numbers(card.getVersion())))) {
				found = card;
			}
		}
		if (found == null && logger != null) {
			logger.receiveMessage(MessageFactory.createErrorMessage("No " + type.getSimpleName() + " '" + name + "'"
					+ (version == null ? "" : " version " + version.getShortString()) + " in the librarian",
					"Check the entity name and version and the librarian's search path."));
		}
		return found;
	}

	@Override
	public Collection<ICatalogCard> getCatalog(Class<?> type) {
		List<ICatalogCard> cards = new ArrayList<ICatalogCard>();
		for (ICatalogCard card : catalog) {
			if (card.getType() != null && type.isAssignableFrom(card.getType())) {
				cards.add(card);
			}
		}
		return cards;
	}

	/**
	 * Lets every factory that reads its type analyse the file, or each file of the directory (and of its
	 * subdirectories when recurseSubDirectories is set), in name order. A file that fails is reported
	 * and left out; with no logger, the problems go to standard error.
	 */
	@Override
	public Collection<ICatalogCard> analyse(File file, boolean recurseSubDirectories, IMessageLogger logger) {
		if (logger == null) {
			logger = new PrintStreamMessageLogger(System.err);
		}
		List<ICatalogCard> cards = new ArrayList<ICatalogCard>();
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					if (f.isFile() || recurseSubDirectories) {
						cards.addAll(analyse(f, recurseSubDirectories, logger));
					}
				}
			}
		} else {
			String name = file.getName().toLowerCase();
			for (Map.Entry<ICatalogCardFactory, List<String>> factory : factories.entrySet()) {
				if (factory.getValue() == null || factory.getValue().contains(name.substring(name.lastIndexOf('.') + 1))) {
					try {
						cards.addAll(factory.getKey().analyseFile(file, logger));
					} catch (RuntimeException e) {
						logger.receiveMessage(MessageFactory.createErrorMessage("Cannot analyse " + file + ": " + e, ""));
					}
				}
			}
		}
		return cards;
	}
}
