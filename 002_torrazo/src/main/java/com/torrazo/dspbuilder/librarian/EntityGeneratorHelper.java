package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBuilderCommandNotFoundException;
import com.torrazo.dspbuilder.externalcommands.ExecuteCommand;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.instancegenerator.VariationGenerator;
import com.torrazo.etc.util.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class EntityGeneratorHelper {
  private EntityGeneratorHelper() {
  }

  /**
   * Call SimgenC to generated the vo file and supporting files. All files will be in the simgenDirectory.
   * 
   * @param module
   *          The Elaborated Module
   * @param simgenDirectory
   *          The directory in which to place the Quartus project files and the vo file.
   * @param projectName
   *          The name of the Quartus project.
   * @param currentFamilyName
   *          The FPGA Family for which data is generated,
   * @param logger
   *          A message logger.
   */
  public static void generateSimgenVO(final IModule module, final File simgenDirectory, final String projectName, final String currentFamilyName, final IMessageLogger logger) throws DSPBuilderCommandNotFoundException,
      IOException, InterruptedException {
    // create the .var file.
    createVariationFile(module, simgenDirectory, projectName, logger);

    // Both stdout and stderr of quartus_map reach the logger through this stream.
    PrintStream printStream = new PrintStream(new MessageLoggerStreamWrapper(logger));

    // generate the vo file

    // first delete the /db directory.
    File dbDirectory = new File(simgenDirectory, "db");
    if (dbDirectory.exists()) {
      FileUtilities.recursiveDeleteDir(dbDirectory);
    }

    // The exit code is not checked; success is judged only by the .vo file below. An IOException
    // is thrown if the command cannot be started.
    ExecuteCommand.executeCommand(getSimgenCommand(projectName, currentFamilyName), simgenDirectory, printStream);

    // success if the .vo file is present.
    File vofile = new File(simgenDirectory, projectName + ".vo");
    // If the .vo file is missing, no message is logged and the project files are left in place.
    if (vofile.exists()) {
      logger.receiveMessage(ErrorMessages.createMessage(EMessageLevel.Info, "SimgenC Model Created", ""));
      // delete files we do not need if the vofile exists

      deleteIfExist(new File(simgenDirectory, projectName + ".qpf"));
      deleteIfExist(new File(simgenDirectory, projectName + ".qsf"));
      deleteIfExist(new File(simgenDirectory, projectName + ".var"));
      deleteIfExist(new File(simgenDirectory, projectName + ".cpp"));
    }

  }

  /**
   * The result of delete is ignored, so a file that cannot be removed is left without notice.
   */
  private static void deleteIfExist(final File file) {
    if (file.exists()) {
      file.delete();
    }
  }

  private static void createVariationFile(final IModule module, final File simgenDirectory, final String projectName, final IMessageLogger logger) {
    VariationGenerator varGenerator = new VariationGenerator(module);
    varGenerator.generateHDL(simgenDirectory, projectName, logger);
  }

  /**
   * ProcessBuilder passes each list element as one argument. The family has its spaces removed and
   * is upper-cased, for example "Stratix IV" becomes "--family=STRATIXIV".
   */
  private static List<String> getSimgenCommand(final String projectName, final String currentFamilyName) {
    List<String> quartusCommandArray = new ArrayList<String>();
    quartusCommandArray.add("quartus_map");
    quartusCommandArray.add(projectName);
    String familyNo_Spaces_Upper_Case = currentFamilyName.replaceAll(" ", "").toUpperCase();
    quartusCommandArray.add("--family=" + familyNo_Spaces_Upper_Case);
    quartusCommandArray.add("--simgen");
    quartusCommandArray.add("--simgen_parameter=\"SIMGEN_C_NETLIST=ON,SIMGEN_OPTIMIZATION=ALL\"");
    return quartusCommandArray;
  }

}
