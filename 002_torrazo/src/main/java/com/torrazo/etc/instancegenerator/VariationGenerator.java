package com.torrazo.etc.instancegenerator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

/**
 * Creates the variation file. Simply creates a variation file containing the
 * meta information required to generate the full version of the entity within
 * Quartus.
 *
 */
public class VariationGenerator {

    private IModule child;
    private String childName;

    /**
     * Creates a variation generator for a specified child, named after the
     * child's element class.
     *
     */
    public VariationGenerator(IModule child) {
        // The default name is the element class name, used as the entity name in the retrieval
        // header.
        this(child, child.getElementClass().getName());
    }

    public VariationGenerator(IModule child, String childName) {
        this.child = child;
        this.childName = childName;
    }

    /**
     * Writes dir/entityName.vhd, plus dir/entityName.cpp when Quartus 7.2 is detected. An
     * IOException is printed and logged as an error, not rethrown.
     */
    public void generateHDL(final File dir, final String entityName, IMessageLogger logger) {
        dir.mkdirs();
        try {
            // FileWriter replaces any existing file of the same name.
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, entityName + ".vhd")));
            pw.println("-- megafunction wizard: %Not a MegaWizard-generated file%");
            pw.println("-- GENERATION: DEFERRED");

            pw.println();
            pw.println("--    This variation file was generated as part of a SOPC builder generate");
            pw.println("--    operation.  It is needed to trigger full generation of the entity");
            pw.println("--    " + child.getElementClass().getDisplayName() + " during a Quartus synthesis operation.");
            pw.println("--    If you run another SOPCB generate then this file will be overwritten");
            pw.println();

            // The version string comes from rawVersion, for example "1.0.3", or the literal "null"
            // when the class has no usable version.
            pw.println("-- Retrieval info: <instance entity-name='" + childName + "' version='" + rawVersion(child) + "'>");

            // The double cast through the raw Collection type lets the descriptor collection be
            // iterated as IParameterDescriptor without a compile error.
            Collection<IParameterDescriptor> ecDescriptors = (Collection<IParameterDescriptor>) (Collection) child.getParameterDescriptors();
            for (IParameterDescriptor descriptor : ecDescriptors) {
                String name = descriptor.getName();

                // The module's current value is recorded, not the parameter's default. Both the
                // name and the value are escaped because they sit inside single-quoted XML
                // attributes.
                String actualVal = child.getValueString(name);
                pw.println("-- Retrieval info:   <generic name='" + xmlEscape(name) + "' value='" + xmlEscape(actualVal) + "'/>");
            }

            pw.println("-- Retrieval info: </instance>");
            pw.println();

            // The VHDL file is closed before the optional .cpp file is opened, so the two writers
            // never overlap.
            pw.close();

            if (inQuartus72()) {
                pw = new PrintWriter(new FileWriter(new File(dir, entityName + ".cpp")));
                pw.println("// " + entityName + ".cpp");
                pw.println();
                pw.println("// This variation file was generated as part of a SOPC builder generate");
                pw.println("// operation.  It is needed to trigger full generation of the entity");
                pw.println("// " + child.getElementClass().getDisplayName() + " during a Quartus synthesis operation.");
                pw.println("// If you run another SOPCB generate then this file will be overwritten");
                pw.println();

                pw.println("#pragma cusp_config analyseAdditionalTestFile = \"" + entityName + ".vhd" + "\"");
                pw.println();
                pw.close();
            }

        } catch (IOException ioe) {
            // The failure is printed as a stack trace and also logged as an error. Neither file's
            // absence is reported any other way.
            ioe.printStackTrace();
            logger.receiveMessage(MessageFactory.createErrorMessage("Unable to write the variation file " + entityName + ": " + ioe.getMessage(), ""));
        }
    }

    private String rawVersion(IModule module) {
        IVersion version = module.getElementClass().getVersion();
        if (version == null) {
            return "null";
        }
        // A missing or empty number array yields "null", the same as a missing version.
        int[] numbers = version.getNumbers();
        if (numbers == null || numbers.length == 0) {
            return "null";
        }
        StringBuffer buf = new StringBuffer();
        for (int x : numbers) {
            buf.append(x).append('.');
        }
        // Removes the final '.', so {1, 0, 3} becomes "1.0.3".
        buf.setLength(buf.length() - 1);
        return buf.toString();
    }

    /**
     * Returns val itself when nothing needs escaping. The first pass sums the extra characters
     * each entity adds ("&lt;" adds 3, "&amp;" 4, "&quot;" 5) to size the buffer.
     */
    private String xmlEscape(String val) {
        int numMatches = 0;
        for (int x = 0; x < val.length(); x++) {
            switch (val.charAt(x)) {
                case '<':
                case '>':
                    // Both '<' and '>' add 3, since "&lt;" and "&gt;" are each four characters
                    // replacing one.
                    numMatches += 3;
                    break;
                case '&':
                    numMatches += 4;
                    break;
                case '\"':
                case '\'':
                    // Both quote characters add 5, since "&quot;" and "&apos;" each replace one
                    // character with six.
                    numMatches += 5;
                    break;
            }
        }
        if (numMatches == 0) {
            return val;
        }
        // The capacity is exact. For example, "a<b" sums to 3 and gets a buffer of 6, which
        // exactly fits "a&lt;b".
        StringBuffer buf = new StringBuffer(val.length() + numMatches);
        for (int x = 0; x < val.length(); x++) {
            char ch = val.charAt(x);
            switch (ch) {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '\"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                default:
                    buf.append(ch);
            }
        }
        return buf.toString();
    }

    private boolean inQuartus72() {
        try {
            // Without QUARTUS_ROOTDIR set, the check is false and no .cpp is written.
            String rootDir = System.getenv("QUARTUS_ROOTDIR");
            if (rootDir == null) {
                return false;
            }
            File readme = new File(rootDir, "readme.txt");
            BufferedReader reader = new BufferedReader(new FileReader(readme));
            // Only the first line of readme.txt is checked. An empty file makes readLine return
            // null, and the resulting exception is caught below as false.
            boolean result = reader.readLine().contains("Release 7.2");
            reader.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }
}
