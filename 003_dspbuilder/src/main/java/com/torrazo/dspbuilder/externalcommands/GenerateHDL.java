package com.torrazo.dspbuilder.externalcommands;

import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.util.MdlXml;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Build the command line to invoke the jvgen program
 * 
 * Classpath:
 * - jvgen.jar
 * - librarian.jar
 * - commons-logging.jar
 *
 */
public final class GenerateHDL {

    private static final String JVGEN_ENTRY_POINT = "com.torrazo.entity.gen.JvgenTest";
    /**
     * Entries are joined with ';', which becomes the platform path separator, and the placeholder
     * is replaced with the Quartus root at run time.
     */
    private static final String CLASSPATH = "%QUARTUS_ROOTDIR%/cusp/bin/jvgen.jar;"
            + "%QUARTUS_ROOTDIR%/common/librarian/librarian.jar;"
            + "%QUARTUS_ROOTDIR%/common/librarian/commons-logging.jar";

    private GenerateHDL() {
    }

    public static int generateHDL(File mdlfile) throws Exception {
        return generateHDL(mdlfile, System.out);
    }

    /**
     * Runs jvgen in a child JVM, with "java" taken from the path and the model's folder as the
     * working directory. Returns the exit code from ExecuteCommand.
     */
    public static int generateHDL(File mdlfile, PrintStream out) throws Exception {
        // For a root of C:\q, the first entry becomes "C:\q/cusp/bin/jvgen.jar".
        String classpath = CLASSPATH.replace(";", File.pathSeparator).replace("%QUARTUS_ROOTDIR%", DSPBuilderLocationInfo.getQuartusRootDir().getAbsolutePath());

        List<String> cmd = new ArrayList<>();
        cmd.add("java");
        cmd.add(String.format("-Djava.class.path=%s", classpath));
        cmd.add(JVGEN_ENTRY_POINT);
        cmd.add(mdlfile.getAbsolutePath());

        // The entity is the model's system name and the output goes to "db".
        cmd.add("-e");
        cmd.add(MdlXml.getSystemName(mdlfile));
        cmd.add("-o");
        cmd.add("db");

        return ExecuteCommand.executeCommand(cmd, mdlfile.getParentFile(), out);
    }
}
