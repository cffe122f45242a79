package com.torrazo.dspbuilder.util.tbdiff;

/**
 * Used to indicate that differencing has ceased as too many mismatches were
 * found.
 */
public class TooManyMismatchDifference extends GeneralDifference {

    /**
     * The one-argument DifferenceManager constructor uses this as its per-file limit.
     */
    public static final int DEFAULT_MAX_DIFFS = 10;

    /**
     * maxDiffs is used only in the message text.
     */
    public TooManyMismatchDifference(int maxDiffs) {
        String msg = String.format("Too many differences (>%d).", maxDiffs);
        setMessage(msg);
    }
}
