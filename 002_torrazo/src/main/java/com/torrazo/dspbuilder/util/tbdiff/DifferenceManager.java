/*
 * Collects differences in the order they are added and classifies each one by its exact runtime
 * class into a severity level. A class with no configured level counts as an error. Each add
 * echoes the message at once, tagged with the level current at that moment, to the optional print
 * stream. getErrors and containsErrors instead reclassify every stored difference with the current
 * levels on each call. Levels should therefore be set before adding differences if the echoed tags
 * are to match.
 */
package com.torrazo.dspbuilder.util.tbdiff;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes and collects differences.
 *
 */
public class DifferenceManager {

    /**
     * Only Error affects getErrors and containsErrors; Info and Warning differences are still
     * stored and echoed but never counted as errors.
     */
    public enum ERROR_LEVEL {

        Error, Info, Warning
    };
    /**
     * Keyed by exact class: getLevel does no superclass lookup, so a level set for a base class
     * does not apply to its subclasses.
     */
    private Map<Class<? extends Difference>, ERROR_LEVEL> errorlevels = new HashMap<Class<? extends Difference>, ERROR_LEVEL>();
    private List<Difference> differences = new ArrayList<Difference>();
    /**
     * When null, add only stores the difference and prints nothing.
     */
    private PrintStream out;
    private int maximumDifferencesPerFile;

    public DifferenceManager(PrintStream out) {
        // Falls back to TooManyMismatchDifference.DEFAULT_MAX_DIFFS, which is 10.
        this(out, TooManyMismatchDifference.DEFAULT_MAX_DIFFS);
    }

    public DifferenceManager(PrintStream out, int maximumDifferencesPerFile) {
        this.out = out;
        this.maximumDifferencesPerFile = maximumDifferencesPerFile;
    }

    /**
     * Add a difference to the manager. This difference may or may not be
     * treated as an error by this manager.
     */
    public void add(Difference difference) {
        differences.add(difference);
        if (out != null) {
            ERROR_LEVEL level = getLevel(difference.getClass());
            // Every newline in a multi-line message is followed by a space and the level tag, so
            // "a\nb" at Warning prints "Warning:  a" and then " Warning:  b".
            String msgInfo = difference.getMessage().replace("\n", "\n " + level + ":  ");
            out.println(level + ":  " + msgInfo);
        }
    }

    public boolean containsErrors() {
        // Recomputed from the whole stored list on every call, so a later setLevel changes the
        // answer.
        return !getErrors().isEmpty();
    }

    public void setLevel(Class<? extends Difference> clazz, ERROR_LEVEL level) {
        errorlevels.put(clazz, level);
    }

    public void setLevels(Map<Class<? extends Difference>, ERROR_LEVEL> map) {
        errorlevels.putAll(map);
    }

    private ERROR_LEVEL getLevel(Class<? extends Difference> difference) {
        if (errorlevels.containsKey(difference)) {
            return errorlevels.get(difference);
        } else {
            // Unconfigured classes default to Error.
            return ERROR_LEVEL.Error;
        }
    }

    /**
     * Get the list of differences managed that have been deemed to be errors.
     */
    public List<Difference> getErrors() {
        List<Difference> result = new ArrayList<Difference>();

        for (Difference diff : differences) {
            if (getLevel(diff.getClass()) == ERROR_LEVEL.Error) {
                result.add(diff);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        // Lists every stored difference whatever its level, one message per line, without level
        // tags.
        for (Difference diff : differences) {
            result.append(diff.getMessage() + "\n");
        }

        return result.toString();
    }
    
    public int getMaximumDifferencesPerFile() {
        return maximumDifferencesPerFile;
    }
}
