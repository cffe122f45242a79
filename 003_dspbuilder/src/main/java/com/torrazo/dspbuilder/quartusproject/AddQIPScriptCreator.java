/*
 * Collects source files, legacy Tcl scripts and search paths for a model file and renders them
 * through Velocity templates into a QIP file and an add script. Callers first register entries
 * with addFile, addLegacyTCLSourceFile, addSearchPath and setExpectedImportDir, then call
 * writeQipFile or writeAddScript. Both writers read this accumulated state, and every stored path
 * is a Tcl expression relative to the directory that holds the model file. Context values both
 * outputs need come from getCommonVelocity.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.etc.util.Pair;
import com.torrazo.etc.util.RelativePath;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.File;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class AddQIPScriptCreator {

    /**
     * Each style is a Tcl prefix that relative paths are joined onto: QIP paths resolve against
     * the Quartus qip_path variable, ADD paths against mdldir.
     */
    public enum RELATIVE_STYLE {
        QIP("$::quartus(qip_path)"),
        ADD("$mdldir");

        private String relativeFrom;

        RELATIVE_STYLE(String relative) {
            relativeFrom = relative;

        }


        /**
         * returns the file path prepended with the relative path
         *
         * @param output_dir The directory to create a relative path from
         */
        public String makeRelativePath(File output_dir, File file) {

            // Backslashes become forward slashes so the path reads the same way in Tcl; for
            // example x\y.v becomes x/y.v.
            String answer = RelativePath.generate(output_dir, file).replace('\\', '/');


            // A result that is still absolute is only quoted; a relative result such as x/y.v in
            // QIP style becomes [file join $::quartus(qip_path) "x/y.v" ].
            if (new File(answer).isAbsolute()) {
                answer = "\"" + answer + "\"";
            } else {
                answer = "[file join " + relativeFrom + " \"" + answer + "\" ]";
            }
            return answer;
        }

    }

    private static final String QII_TCL_SCRIPT_FILE = "TCL_SCRIPT_FILE";
    /**
     * Keys are file-type names and values the paths of that type; LinkedHashMap keeps keys in
     * first-added order, which writeQipFile reproduces.
     */
    private Map<String, List<String>> sourceFiles;
    private List<String> tclSourceFiles;
    private List<String> searchPaths;
    /**
     * Off by default, so the add script gets a null importdir unless setExpectedImportDir(true) is
     * called before writeAddScript.
     */
    private boolean expectedImportDir = false;
    private File mdlfile;


    AddQIPScriptCreator(File mdlFile) {
        mdlfile = mdlFile;
        sourceFiles = new LinkedHashMap<String, List<String>>();
        tclSourceFiles = new LinkedList<String>();
        searchPaths = new LinkedList<String>();
    }


    public void writeAddScript(OutputStream file) {
        IVelocityGenerator generator = getCommonVelocity();
        if (expectedImportDir) {
            // MdlXml.getImportDirectory is only consulted when an import directory is expected.
            generator.addToContext("importdir", relativeToMdl(MdlXml.getImportDirectory(mdlfile), RELATIVE_STYLE.ADD));
        } else {
            generator.addToContext("importdir", null);
        }
        generator.addToContext("UserScript",
                relativeToMdl(MdlXml.getQuartysUserAddScript(mdlfile), RELATIVE_STYLE.ADD)
        );
        generator.addToContext("TclSourceFiles",tclSourceFiles);
        generator.merge("com/torrazo/dspbuilder/quartusproject/StaticQuartus_add.vm", file);
    }

    public void writeQipFile(OutputStream file) {
        IVelocityGenerator gen = getCommonVelocity();

        List<Pair<String, String>> sources = new LinkedList<Pair<String, String>>();

        // Flattens the map into (type, path) pairs, grouped by type in key order and kept in
        // insertion order within each type.
        for (Map.Entry<String, List<String>> mapEntry : sourceFiles.entrySet()) {
            final String type = mapEntry.getKey();

            for (String sourceFile : mapEntry.getValue()) {
                sources.add(new Pair<String, String>(type, sourceFile));
            }

        }

        gen.addToContext("SourceFileList", sources);
        gen.addToContext("SearchPathList", searchPaths);
        gen.merge("com/torrazo/dspbuilder/quartusproject/StaticQuartus_QIP.vm", file);

    }

    private IVelocityGenerator getCommonVelocity() {

        IVelocityGenerator gen = new VelocityGenerator();

        String modelName = MdlXml.getSystemName(mdlfile);


        File mdlQip = MdlXml.getQuartusQIP(mdlfile);


        gen.addToContext("ModelName",
                modelName
        );
        // Puts a literal dollar sign into the context for the templates to use.
        gen.addToContext("TCLDOLLAR", "$");
        gen.addToContext("MDLQIPFILE",
                relativeToMdl(mdlQip, RELATIVE_STYLE.ADD)
        );

        return gen;
    }


    public void addFile(File file, String relativeTo) {
        if (!sourceFiles.containsKey(relativeTo)) {
            sourceFiles.put(relativeTo, new LinkedList<String>());
        }
        // Duplicates are kept, so adding the same file twice lists it twice in the QIP.
        sourceFiles.get(relativeTo).add(relativeToMdl(file, RELATIVE_STYLE.QIP));
    }


    public void addLegacyTCLSourceFile(File file) {
        addFile(file, QII_TCL_SCRIPT_FILE);
        // The same file is recorded in two forms: as a TCL_SCRIPT_FILE entry for the QIP, relative
        // to qip_path, and in tclSourceFiles, relative to mdldir, for the add script.
        tclSourceFiles.add(relativeToMdl(file, RELATIVE_STYLE.ADD));
    }

    /**
     * Do you expect there to be an import directory
     */
    public void setExpectedImportDir(boolean expectedImportDir) {
        this.expectedImportDir = expectedImportDir;
    }


    /**
     * returns the file path prepended with the relative path
     *
     * @param file The input file
     */
    private String relativeToMdl(File file, RELATIVE_STYLE style) {
        // The directory holding the model file is the base for every relative path this class
        // produces.
        final File output_dir = mdlfile.getParentFile();
        return style.makeRelativePath(output_dir, file);
    }


    public void addSearchPath(File file) {
        searchPaths.add(relativeToMdl(file, RELATIVE_STYLE.QIP));

    }
}
