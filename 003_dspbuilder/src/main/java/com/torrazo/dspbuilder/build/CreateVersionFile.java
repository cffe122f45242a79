/*
 * Writes a text file at the path given as the first argument. The file has two lines starting with
 * '%', a product heading and the long version string from DSPBuilderVersion, and then a blank
 * line.
 */
package com.torrazo.dspbuilder.build;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class CreateVersionFile {
    private CreateVersionFile()
    {
    }

    public static void main(String[] args) throws IOException {
        DSPBuilderVersion v = new DSPBuilderVersion();

        // There is no argument check, so a missing argument throws ArrayIndexOutOfBoundsException;
        // an existing file is overwritten.
        File f = new File(args[0]);
        FileWriter w = new FileWriter(f);

        w.write("% Altera DSP Builder Standard Blockset\n");
        w.write("% Version " + v.getLongString() + "\n");
        w.write("\n");

        w.close();
    }
}
