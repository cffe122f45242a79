/*
 * Writes the Tcl script that runs the testbench for a Simulink model file by filling in a Velocity
 * template. generateTestbenchTCL takes the system name and the relevant files and directories from
 * MdlXml. generateTestbenchInternal puts them into the template context as paths relative to the
 * script's own directory, with forward slashes. It then merges the template into tb_<system>.tcl
 * inside the testbench directory. The result is true unless the Velocity generator flags an error,
 * and callers share one instance obtained through getInstance.
 */
package com.torrazo.dspbuilder.testbench;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.RelativePath;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.File;

public final class TestbenchScriptGenerator
{

  /**
   * Created on the first getInstance call and returned unchanged by every later call.
   */
  private static TestbenchScriptGenerator instance = null;

  /**
   * Resource path built from this class's package, e.g.
   * com/torrazo/dspbuilder/testbench/tb_runner.vm.
   */
  private final String testbenchTemplate = getClass().getPackage().getName()
      .replace(".", "/")
      + "/tb_runner.vm";
  /**
   * Resource path of the Tcl include; only the path goes into the template (as INCLUDEFILE), the
   * file itself is not merged here.
   */
  private final String testbenchTCLInclude = getClass().getPackage().getName()
      .replace(".", "/")
      + "/tb_runtestbench.tcl";

  public static TestbenchScriptGenerator getInstance()
  {
    if (instance == null)
    {
      instance = new TestbenchScriptGenerator();
    }
    return instance;
  }

  TestbenchScriptGenerator()
  {
  }

  public boolean generateTestbenchTCL(File mdlFile, IMessageLogger logger)
  {
    String mdlName = MdlXml.getSystemName(mdlFile);
    // A system named "filter" gives "tb_filter", which also names the output script tb_filter.tcl.
    String tbEntityName = "tb_" + mdlName;

    File simdataFile = MdlXml.getSIMDATAFile(mdlFile);
    File testbenchDirectory = MdlXml.getTestBenchDir(mdlFile);
    File importDirectory = MdlXml.getImportDirectory(mdlFile);
    File wysiwygListFile = MdlXml.getWysiwygFamilyListFileTcl(mdlFile);

    File mdlDirectory = mdlFile.getParentFile();
    File tbTCLFile = new File(testbenchDirectory, tbEntityName + ".tcl");

    // Only the SIMDATA file's bare name is passed, so the template gets it without any directory.
    return generateTestbenchInternal(simdataFile.getName(), tbEntityName, mdlDirectory, importDirectory, wysiwygListFile, tbTCLFile, logger);
  }

  private boolean generateTestbenchInternal(String simdataFilename, String tbEntityName, File mdlDirectory, File importDirectory, File wysiwygListFile, File tbTCLFile, IMessageLogger logger)
  {
    IVelocityGenerator velocityGen = new VelocityGenerator();
    velocityGen.setLogger(logger);
    velocityGen.setLogMissingReference(false);
    File tclDir = tbTCLFile.getParentFile();
    velocityGen.addToContext("SIMDATA", simdataFilename);
    velocityGen.addToContext("TESTBENCH", tbEntityName);
    velocityGen.addToContext("DUT", "dut");
    // Paths are made relative to the script's directory (tclDir), so the generated script finds
    // them from wherever it sits.
    velocityGen.addToContext("MDLDIR", getTclRelativeDir(tclDir, mdlDirectory));
    velocityGen.addToContext("OUTPUTDIR", "hdl");
    velocityGen.addToContext("IMPORTDIR", getTclRelativeDir(tclDir, importDirectory));
    velocityGen.addToContext("WYSIWYGLIST", getTclRelativeDir(tclDir, wysiwygListFile));
    // Stays empty when the install location can't be found; the exception is swallowed so the
    // script is still written.
    String quartusRootDir = "";
    try
    {
      quartusRootDir = getTclPath(DSPBuilderLocationInfo.getQuartusRootDir().getAbsolutePath());
    } catch (DSPBLocationException ex)
    {
      //ignore, fall back to quartusRootDir = ""
    }
    velocityGen.addToContext("QUARTUS_ROOTDIR_ON_CREATE", quartusRootDir);
    velocityGen.addToContext("INCLUDEFILE", testbenchTCLInclude);
    // Creates the testbench directory and any missing parents, because the merge writes the script
    // into it.
    tbTCLFile.getParentFile().mkdirs();
    velocityGen.merge(testbenchTemplate, tbTCLFile);
    // Success comes from the generator's error flag after the merge, not from an exception.
    return !velocityGen.getErrorOccurredDuringProcessing();
  }

  private static String getTclRelativeDir(File mdlFile, File importDirectory)
  {
    return getTclPath(RelativePath.generate(mdlFile, importDirectory));
  }

  //we want all the slashes the right way round for TCL even on Windows.
  private static String getTclPath(String path)
  {
    // Only backslashes change, so "a\b\c" becomes "a/b/c" and a path that already uses forward
    // slashes is returned as is.
    return path.replace('\\', '/');
  }

}
