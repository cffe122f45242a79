/*
 * Stand-in for the host's librarian factory: hands out the stand-in librarian of
 * com.torrazo.sopcplatform.librarian.LibrarianUtils, which says how it is configured.
 */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcplatform.librarian.LibrarianUtils;

import java.io.File;

public final class LibrarianFactory {

	private LibrarianFactory() {
	}

	/**
	 * @param rootDir the installation root (not used by the stand-in)
	 * @param project whose search path is analysed too, or null
	 * @param logger receives the problems met, or null
	 */
	public static ILibrarian getLibrarian(File rootDir, IProjectInformation project, IMessageLogger logger) {
		return LibrarianUtils.createLibrarian90(logger, rootDir, project, new String[0]);
	}

	public static LibrarianUtils getLibrarianUtils() {
		return new LibrarianUtils();
	}
}
