/*
 * Runs Quartus II with a Tcl script rendered from a template to extract a project's source files.
 * The project name fills the template, and the project directory is handed to runQuartusTclScript
 * along with the script. A run that fails or cannot start ends in an IOException, after a message
 * is logged for the interrupted and Quartus-not-found cases.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.File;
import java.io.IOException;

public class ExtractFilesWriter extends VelocityFileWriter {

    private String projectName;
    private File projectDir;

    /**
     * Create an extract files writer object
     *
     * @param projectDir  Directory of the Quartus II Project
     */
    public ExtractFilesWriter(String projectName, File projectDir, IMessageLogger logger) {
        super(logger);
        this.projectName = projectName;
        this.projectDir = projectDir;
    }

    /**
     * Run quartus II with a tcl script to extract the source files of the project
     */

    public void extractQuartusFiles() throws IOException {
        final IVelocityGenerator vg = new VelocityGenerator();

        vg.addToContext("PROJECTNAME", projectName);


        File temp_file = generateFileInTempDir("com/torrazo/dspbuilder/quartusproject/extractFilesFromQuartus.vm", vg, "extractFilesFromQuartus", ".tcl");
        // Stays 1 when the run is interrupted or Quartus cannot be located, so those cases also
        // reach the IOException below after their message is logged.
        int retVal = 1;
        IMessage message;
        String what = "Extracting source files from Quartus II Project";

        try {
            retVal = runQuartusTclScript(temp_file, projectDir);
        } catch (InterruptedException e) {
            message = ErrorMessages.errorInterrupted(what);
            getLogger().receiveMessage(message);
        } catch (DSPBLocationException e) {
            message = ErrorMessages.errorCannotFindQuartus(what);
            getLogger().receiveMessage(message);
        }

        // Any non-zero result, including the preset value, throws; an IOException from the run
        // itself propagates directly.
        if (retVal != 0) {
            throw new IOException("Quartus II tcl script failed.");
        }

    }


}
