package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

public class DSPBuilderVersion extends QVersion implements IVersion {

    /**
     * Built when the class loads; its QVersion constructor fills every version field.
     */
    private static final DSPBuilderVersion CURRENT = new DSPBuilderVersion();
    
    public static DSPBuilderVersion getCurrentVersion() {
	return CURRENT;
    }
    
    private static final String DSP_BUILDER="DSP Builder";
    
    @Override
    public String getToolName() {
        return DSP_BUILDER;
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
	return "Quartus II development tool and MATLAB/Simulink Interface";
    }
}
