/*
 * Builds command lines for Quartus executables and for the jvgen collector programs, then runs
 * them through ExecuteCommand with a working directory and an output stream. Executable resolves
 * each tool under the Quartus root that DSPBuilderLocationInfo reports. getProgrammerOptions
 * produces an argument array meant to be passed to run for quartus_pgm. The two cache methods
 * start a separate JVM with the jvgen jar on its classpath.
 */
package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderCommandNotFoundException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Quartus run wrapper
 * 
 */
public final class RunQuartus {

    /**
     * Quartus executables
     */
    public enum Executable {
        QUARTUS_SH("quartus_sh"),
        QUARTUS_MAP("quartus_map"),
        QUARTUS_FIT("quartus_fit"),
        QUARTUS_STA("quartus_sta"),
        QUARTUS_ASM("quartus_asm"),
        QUARTUS_PGM("quartus_pgm"),
        QUARTUS_DRC("quartus_drc"),
        QUARTUS_STP("quartus_stp");

        /**
         * The tool's bare file name with no directory and no extension; toString returns it
         * unchanged.
         */
        private String command;

        private Executable(String command) {
            this.command = command;
        }

        @Override
        public String toString() {
            return command;
        }

        public String getFullPath() throws DSPBLocationException {
            // Only 64-bit Windows uses bin64; e.g. os.name "Windows 10" with os.arch "amd64" gives
            // <root>/bin64/quartus_fit, while Linux on amd64 still gives <root>/bin/quartus_fit.
            boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
            boolean x64 = System.getProperty("os.arch").endsWith("64");

            return new File(new File(DSPBuilderLocationInfo.getQuartusRootDir(), windows && x64 ? "bin64" : "bin"), command).getAbsolutePath();
        }
    }
    private static List<String> quartusLogstrings = new ArrayList<>();

    static {
        quartusLogstrings.add("Info:");
    }

    private RunQuartus() {
    }

    /**
     * The full executable path comes first and args follow in the given order, unchanged; with no
     * args the tool runs with no arguments.
     */
    public static int run(Executable executable, File workingDir, PrintStream out, String... args) throws IOException, InterruptedException, DSPBLocationException {
        List<String> cmd = new LinkedList<>();
        cmd.add(executable.getFullPath());

        Collections.addAll(cmd, args);

        return ExecuteCommand.executeCommand(cmd, workingDir, out);
    }

    /**
     * Example: query "cable1", device 2 and sof "top.sof" give -c cable1 -m JTAG -o p;top.sof@2,
     * with the device's position in the chain appended after '@'.
     */
    public static String[] getProgrammerOptions(String query, int deviceNumInChain, String sofFile) {
        String[] options = new String[6];

        options[0] = "-c";
        options[1] = query;
        options[2] = "-m";
        options[3] = "JTAG";
        options[4] = "-o";
        options[5] = "p;" + sofFile + "@" + Integer.toString(deviceNumInChain);

        return options;
    }

    /**
     * Runs the jvgen SimulationCollectorMain class as "java -cp <jvgen jar> <class> timeStamp
     * mdlDir outputDir" with mdlDir as the working directory, and returns whatever executeCommand
     * returns.
     */
    public static int createSimulationModelFromCache(String timeStamp, File mdlDir,
            File outputDir, PrintStream output) throws DSPBLocationException, DSPBuilderCommandNotFoundException, IOException,
            InterruptedException {
        List<String> cmd = new LinkedList<>();

        File java = (DSPBuilderLocationInfo.getJavaExecutable());
        File jvgenjar = DSPBuilderLocationInfo.getJVGenJar();

        cmd.add(java.getAbsolutePath()); // java -cp path jar ... 
        cmd.add("-cp");
        cmd.add(jvgenjar.getAbsolutePath());
        cmd.add("com.torrazo.entity.gen.simulation.SimulationCollectorMain");
        cmd.add(timeStamp);
        cmd.add(mdlDir.getAbsolutePath());
        cmd.add(outputDir.getAbsolutePath());

        return ExecuteCommand.executeCommand(cmd, mdlDir, output);
    }

    /**
     * Same command shape as createSimulationModelFromCache, but with CollectorMain as the class
     * and a trailing "--mode SYNTHESIS".
     */
    public static int createHDLModelFromCache(String timeStamp, File mdlDir,
            File outputDir, PrintStream output) throws DSPBLocationException, DSPBuilderCommandNotFoundException, IOException,
            InterruptedException {
        List<String> cmd = new LinkedList<>();

        File java = (DSPBuilderLocationInfo.getJavaExecutable());
        File jvgenjar = DSPBuilderLocationInfo.getJVGenJar();

        cmd.add(java.getAbsolutePath()); // java -cp path jar ... 
        cmd.add("-cp");
        cmd.add(jvgenjar.getAbsolutePath());
        cmd.add("com.torrazo.entity.gen.collector.CollectorMain");
        cmd.add(timeStamp);
        cmd.add(mdlDir.getAbsolutePath());
        cmd.add(outputDir.getAbsolutePath());
        cmd.add("--mode");
        cmd.add("SYNTHESIS");

        return ExecuteCommand.executeCommand(cmd, mdlDir, output);
    }
}
