/*
 * Checked exception carrying the cached name that went stale, thrown when recorded source
 * timestamps no longer match the files.
 */
package com.torrazo.dspbuilder.simulation.cache;

/**
 * Exception thrown when cache is outdated
 */
public class StaleCacheException extends Exception {

    private static final long serialVersionUID = 8804250167186712122L;
    private String staleName;

    public StaleCacheException(String staleName) {
        this.staleName = staleName;
    }

    public String getStaleName() {
        return staleName;
    }

}
