/*
 * Creates one shared ILibrarian on first request and keeps it in a static field for later calls.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarianHolder;
import com.torrazo.librarianinterfaces.ILibrarian;

public final class LibrarianHolder {

    private LibrarianHolder()
    {
    }
    
    private static ILibrarian librarian = null;
    
    public static ILibrarian getLibrarian() throws Exception
    {
        // If creation yields null, the field stays null and the next call tries again.
        if (librarian == null)
        {
            librarian = DSPBuilderLibrarianHolder.getLibrarianForEntity(null, null);
        }
        return librarian;
    }       
}
