/*
 * Wraps a symbol table of an entity's dynamic parameters and reads its search path and
 * last-modified time from it.
 */
package com.torrazo.dspbuilder.simulation.utility;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;

import java.io.File;

public final class HilEntityData {
    /**
     * The empty table is replaced whenever the constructor runs.
     */
    private DSPBSymbolTable paramMap = new DSPBSymbolTable(); //dynamic parameters of the entity

    public HilEntityData(DSPBSymbolTable params) {
        paramMap = params;
    }

    private File getEntityFile() {
        String searchPath = paramMap.get("searchPath");
        // A missing or empty "searchPath" gives null rather than a File.
        if (searchPath != null && searchPath.length() > 0) {
            return new File(searchPath);
        }
        else
            return null;
    }

    private Long getLastModifedTime()  throws DSPBuilderException {
        String entityTime = paramMap.get("entityLastModified");
        try {
            // A missing or non-numeric value, such as "abc", makes Long.valueOf throw, and that
            // error is rethrown as DSPBuilderException.
            return Long.valueOf(entityTime);
        }
        catch (Exception ex) {
            throw new DSPBuilderException("Internal Error: " + ex.getMessage());
        }
    }

    public DSPBSymbolTable getParamMap() {
        return paramMap;
    }

    public void setParamMap(DSPBSymbolTable paramMap) {
        this.paramMap = paramMap;
    }

    public static void main(String[] args) {
    }
}
