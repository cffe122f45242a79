/*
 * Builds an ILibrarian through LibrarianUtils.createLibrarian90, logging to stdout and stderr and
 * passing an empty argument array, and returns null instead of throwing when creation fails.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcplatform.librarian.LibrarianUtils;

import java.io.File;

public final class DSPBuilderLibrarianHolder
{
    /**
     * The private constructor leaves only the static factory method for callers to use.
     */
    private DSPBuilderLibrarianHolder()
    {
    }

    public static ILibrarian getLibrarianForEntity(File workingDir, File entityFile)
    {
        ILibrarian librarian = null;
        try
        {
            librarian = 
                LibrarianUtils.createLibrarian90(LoggerFactory.createStdOutErrPrettyLogger(), null, null,
                        new String[0]);
        }
        catch (Exception e)
        {
            // Callers receive null when the librarian cannot be created.
            e.printStackTrace();
        }
        return librarian;
    }
}
