package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

/**
 * The version of the Quartus release these classes belong to, from the IQuartusVersion constants.
 */
public class QuartusVersion extends QVersion implements IVersion {

    @Override
    public String getToolName() {
        return "Quartus II";
    }

    @Override
    public String getToolReleaseYear() {
        return "2001";
    }

    @Override
    public String toString() {
        return getLongString();
    }

    @Override
    public String getToolDescription() {
        return "Quartus II development tool";
    }
}
