package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.Collection;

/**
 * Makes catalog cards from files the librarian finds.
 */
public interface ICatalogCardFactory {

	/**
	 * @return the cards the file describes; problems go to the logger
	 */
	Collection<ICatalogCard> analyseFile(File file, IMessageLogger messageLogger);

	void setLibrarian(ILibrarian librarian);
}
