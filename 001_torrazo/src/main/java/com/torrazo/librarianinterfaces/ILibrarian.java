package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.Collection;

/**
 * Holds the catalog cards of the installed and project libraries.
 */
public interface ILibrarian {

	/**
	 * @param type the card type, e.g. IElementClass
	 * @param subtype the card subtype, or null for any
	 * @param version the version, or null for the newest
	 * @return the matching card, or null
	 */
	ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version,
			IMessageLogger logger);

	/**
	 * @return every card of that type
	 */
	Collection<ICatalogCard> getCatalog(Class<?> type);

	/**
	 * Makes catalog cards from a file, or from the files of a directory.
	 *
	 * @return the cards of the modules found
	 */
	Collection<ICatalogCard> analyse(File file, boolean recurseSubDirectories, IMessageLogger logger);
}
