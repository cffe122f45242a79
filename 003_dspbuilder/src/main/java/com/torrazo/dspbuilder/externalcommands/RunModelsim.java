/*
 * Runs a model's generated ModelSim testbench, either as a detached GUI session or as a batch run
 * whose output is scanned for error lines. The testbench Tcl file is found through MdlXml from the
 * model file. vsim is started in that file's directory, so the Tcl is sourced by its plain name. A
 * missing model or testbench prints a message on the given stream and gives -1.
 */
package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.common.DSPBuilderCommandNotFoundException;
import com.torrazo.dspbuilder.util.MdlXml;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Invoke ModelSim.
 *
 */
public final class RunModelsim {

    /**
     * Milliseconds to pause after starting the GUI, before returning.
     */
    private static final int WAIT_TIME_FOR_MODELSIM_GUI = 4000;

    private static final String MODELSIM_NOTFOUND = "Error: ModelSim could not be found.  "
            + "Please ensure ModelSim is available on the system path";

    private RunModelsim() {
    }

    public static int runModelSim(File mdlFile, PrintStream output, boolean gui) throws Exception {

        if (mdlFile == null) {
            output.println("No mdl file specified. Please ensure the simulink model has been saved and updated.");
            
            return -1;
        }
        // Get location of testbench
        File testBenchFile = MdlXml.getTestBenchFileTcl(mdlFile);

        if (!testBenchFile.exists()) {
            output.printf("Test Bench file %s can not be found. Please ensure the simulink model has been saved and the test bench has been generated.",
                    testBenchFile.getAbsoluteFile());

            return -1;
        }
        // Determine the relative location of the testbench. Not strictly necessary but
        // makes the logs easier to read for users.
        String testBenchPathDisplay = testBenchFile.getAbsolutePath();
        // Shortens the path for the log only; e.g. model directory /w/m and testbench
        // /w/m/tb/run.tcl give "tb/run.tcl", with the +1 dropping the separator.
        if (testBenchPathDisplay.startsWith(mdlFile.getParent())) {
            testBenchPathDisplay = testBenchPathDisplay.substring(mdlFile.getParent().length() + 1);
        }

        output.println("Info: Running ModelSim testbench '" + testBenchPathDisplay + "'");
        List<String> cmd = new ArrayList<>();
        if (gui) {
            // Launch the ModelSim GUI without waiting for it to finish
            cmd.add("vsim");
            cmd.add("-gui");
            cmd.add("-do");
            cmd.add("source " + testBenchFile.getName() + ";");

            output.println("Info: Running ModelSim GUI");

            try {
                // The process is started but not waited for, so the GUI keeps running after this
                // returns 0; its output goes straight to this JVM's own stdout and stderr, not to
                // output.
                new ProcessBuilder(cmd).directory(testBenchFile.getParentFile())
                        .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                        .redirectError(ProcessBuilder.Redirect.INHERIT)
                        .start();
            } catch (IOException ex) {
                output.println(MODELSIM_NOTFOUND);

                // An IOException from start is taken to mean that vsim is not on the path.
                throw new DSPBuilderCommandNotFoundException(cmd.get(0));
            }

            Thread.sleep(WAIT_TIME_FOR_MODELSIM_GUI);

            return 0;
        } else {

            // Batch testbench run, output is scanned for errors
            cmd.add("vsim");

            cmd.add("-quiet");

            cmd.add("-do");
            // -f is to force quit
            cmd.add("onerror {quit -f}; source " + testBenchFile.getName() + "; quit");

            // The detector passes everything through to output and flags any line that begins "#
            // ** Error: "; the wrapping PrintStream autoflushes.
            DetectModelSimErrorStream detector = new DetectModelSimErrorStream(output);
            int retval = ExecuteCommand.executeCommand(cmd, testBenchFile.getParentFile(),
                    new PrintStream(detector, true));

            // A flagged error line overrides the command's return value, so a run can give -1 even
            // when executeCommand returns 0.
            if (detector.isError()) {
                output.println("Error: Errors occurred while running ModelSim.  See log for details.");
                return -1;
            } else {
                return retval;
            }
        }
    }
}
