/*
 * Compares the ModelSim capture files in a model's testbench directory against the Simulink
 * capture files they pair with, and collects every problem in a DifferenceManager. Files are
 * paired by name: a ModelSim file's name is its Simulink file's name plus ".msim". compareResults
 * first records any file that has no partner, then walks the sorted ModelSim files, opens both
 * sides as TypedDataFile and adds their per-file differences. A missing directory, a file that
 * cannot be opened or a read error is added as a GeneralDifference instead of being thrown, so
 * callers read the outcome from the returned manager.
 */
package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.tbdiff.Difference;
import com.torrazo.dspbuilder.util.tbdiff.DifferenceManager;
import com.torrazo.dspbuilder.util.tbdiff.GeneralDifference;
import com.torrazo.dspbuilder.util.tbdiff.TypedDataFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Performs comparison of ModelSim output against Simulink captures.
 * 
 * Compares each msim file against the corresponding Simulink file for each ModelSim simulation output file
 * 
 *
 */
public final class TBDiff {

    /**
     * May be null, in which case progress messages are dropped; the manager is also given this
     * stream.
     */
    private final PrintStream out;
    private final DifferenceManager diffManager;

    /**
     * Which files count as ModelSim captures is decided by MdlXml, not by the name here.
     */
    private static final FilenameFilter MSIM_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
                     
            return MdlXml.isModelSimDataCaptureFile(new File(dir, name));
        }
    };

    private static final FilenameFilter SIMULINK_CAPTURE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // The match ignores case, so "out.CAPTURE" is included.
            return (name.toLowerCase().endsWith(".capture"));
        }
    };

    private TBDiff(PrintStream out, DifferenceManager diffManager) {
        this.out = out;
        this.diffManager = diffManager;
    }

    /** Test if files differ.
     * 
     */
    public static boolean runTBDiff(File mdlFile, PrintStream out, Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messageLevelMapping, int maxMessages) {
        // True when the returned manager reports no errors; which kinds of difference count as
        // errors depends on the level mapping.
        return !runTBDiffListErrors(mdlFile, out, messageLevelMapping, maxMessages).containsErrors();
    }

    /** Return list of errors.
     * 
     */
    public static DifferenceManager runTBDiffListErrors(File mdlFile, PrintStream out, Map<Class<? extends Difference>, DifferenceManager.ERROR_LEVEL> messageLevelMapping, int maxMessages) {
        DifferenceManager differenceManager = new DifferenceManager(out, maxMessages);
        // A null mapping keeps the manager's own levels.
        if (messageLevelMapping != null) {
            differenceManager.setLevels(messageLevelMapping);
        }
        return new TBDiff(out, differenceManager).compareResults(mdlFile);
    }

    private void recordMessage(String str) {
        if (out != null) {
            out.println("Info:  " + str);
        }
    }

    public DifferenceManager compareResults(File mdlFile) {
        File testbenchdir = MdlXml.getTestBenchDir(mdlFile);

        recordMessage("Comparing Simulink output against ModelSim simulation");

        // Find out list of ModelSim and Simulink capture files
        if (!testbenchdir.exists()) {
            // A missing directory returns at once with this single difference, and nothing is
            // compared.
            String errorMessage = "Testbench directory '" + testbenchdir.getName() + " not found.  "
                    + "Please run Simulink and ModelSim Simulation before comparing.";
            diffManager.add(new GeneralDifference(errorMessage));
            return diffManager;
        }

        File[] fileDataLogsSimulation = testbenchdir.listFiles(MSIM_FILTER);
        // Sorting gives a stable order for comparing and reporting, since listFiles promises no
        // order.
        Arrays.sort(fileDataLogsSimulation);

        File[] fileDataLogsSimulink = testbenchdir.listFiles(SIMULINK_CAPTURE_FILTER);
        Arrays.sort(fileDataLogsSimulink);

        // Missing partners are only recorded here; the loop below still visits every ModelSim
        // file.
        checkFileSetsMatch(fileDataLogsSimulation, fileDataLogsSimulink);
        // Compare matching pairs
        for (File out_mdl : fileDataLogsSimulation) {

            // Open files
            File rtwFile = getSimulinkOutputFile(out_mdl);
            // If either file cannot be opened, loadTypeDataFile has already added a difference and
            // the loop ends below, so later pairs in sorted order are not compared.
            TypedDataFile expectedFile = loadTypeDataFile(rtwFile, "Simulink");
            TypedDataFile actualFile = loadTypeDataFile(out_mdl, "HDL");

            // Check if file open failed
            if (expectedFile == null || actualFile == null) {
                if (expectedFile != null) { expectedFile.close(); }
                if (actualFile != null) { actualFile.close(); }
                // Whichever side did open is closed before the loop is left.
                break;
            }
            try {
                // The number of differences reported per file is capped at the manager's per-file
                // maximum.
                List<Difference> fileDifferences = expectedFile.diff(actualFile, diffManager.getMaximumDifferencesPerFile());

                if (!fileDifferences.isEmpty()) {
                    recordMessage("Mismatches in " + out_mdl.getName());
                    for (Difference difference : fileDifferences) {
                        diffManager.add(difference);
                    }
                } else {
                    recordMessage("Exact Match " + out_mdl.getName());
                }
            } catch (IOException ex) {
                diffManager.add(new GeneralDifference("Error comparing output files : " + ex.getMessage()));
                // A read error during the diff is recorded as one difference, and the loop ends
                // after both files are closed.
                expectedFile.close();
                actualFile.close();
                break;
            }

            // Ensure files are now closed
            expectedFile.close();
            actualFile.close();
        }

        return diffManager;
    }

    /**
     * Checks both directions: e.g. a.capture without a.capture.msim, and b.capture.msim without
     * b.capture, each add one difference.
     */
    private void checkFileSetsMatch(File[] msimFiles, File[] simulinkFiles) {

        for (File msimFile : msimFiles) {
            File simulinkOutputFile = getSimulinkOutputFile(msimFile);
            if (!simulinkOutputFile.exists()) {
                diffManager.add(new GeneralDifference("Expected Simulink capture file " + simulinkOutputFile.getName()
                        + " not found.\nEnsure Simulink simulation has been run."));
            }
        }
        for (File simulinkFile : simulinkFiles) {
            File msimOutputFile = getModelSimOutputFile(simulinkFile);
            if (!msimOutputFile.exists()) {
                diffManager.add(new GeneralDifference("Expected ModelSim capture file " + msimOutputFile.getName()
                        + " not found.\nEnsure ModelSim simulation has been run."));
            }
        }
    }

    private TypedDataFile loadTypeDataFile(File dataFile, String sourceName) {
        TypedDataFile loadedFile = null;
        try {
            // An open error is turned into a difference and null is returned, which compareResults
            // treats as a failed pair.
            loadedFile = new TypedDataFile(sourceName, dataFile);
        } catch (IOException ex) {
            String errorMessage = "Error opening " + sourceName + " output file " + dataFile.getName() + " :: " + ex.getMessage();
            diffManager.add(new GeneralDifference(errorMessage));
        }
        return loadedFile;
    }

    private static File getSimulinkOutputFile(File msimCapture) {
        // Drops the last five characters, the length of ".msim"; e.g. "out.capture.msim" becomes
        // "out.capture" in the same directory.
        String simulinkOutName = msimCapture.getName().substring(0, msimCapture.getName().length() - ".msim".length());
        return new File(msimCapture.getParentFile(), simulinkOutName);
    }

    private static File getModelSimOutputFile(File simulinkCapture) {
        return new File(simulinkCapture.getParentFile(), simulinkCapture.getName() + ".msim");
    }
}
