package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;

public final class DSPBuilderLibrarianHolder {
    private DSPBuilderLibrarianHolder() {}
    /**
     * Returns a ILibrarian initialised with the Quartus root directory.
     * The directory arguments are not used.
     *
     * @param entitiesDir the entities directory
     * @param pofFileDir the directory containing the pof file
     * @return the librarian, or null if it could not be created
     */
    public static ILibrarian getLibrarianForEntity(File entitiesDir, File pofFileDir) {
        // Both directory arguments are ignored. Every call asks the factory for a librarian, and
        // nothing is cached in this class.
        ILibrarian retVal = null;
        try {
            retVal = LibrarianFactory.getLibrarian(DSPBuilderLocationInfo.getQuartusRootDir(), null, null);
        }
        catch (Exception e) {
            // Any exception, checked or not, is printed and turns into a null result.
            e.printStackTrace();
            retVal = null;
        }
        return retVal;
    }
	
}
