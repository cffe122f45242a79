/*
 * Generates synthesis VHDL for a system module, for each nested subsystem it instantiates, and
 * optionally for a testbench. generate first writes helper files through the caller's callbacks.
 * It then walks a work list that starts with the top module. Each module is written by
 * EntityHDLWriter through a wrapping callback that queues child modules carrying the
 * IDSPBuilderSystem extension and forwards every other request to the caller's callbacks. The
 * first failure logs one error and ends the run. A testbench file set, if one was set beforehand,
 * runs last.
 */
package com.torrazo.dspbuilder.graph.system;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.util.Pair;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityHdlOptions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemHDLGenerator
  implements IMutableModuleGenerateHDL {
  /**
   * Module to generate; init replaces the value given to the constructor.
   */
  private IModule systemmodule;
  /**
   * Stays null unless set, in which case generate writes no testbench.
   */
  private IModuleGenerateFileSets.IFileSet testbenchGenerator = null;

  public SystemHDLGenerator(IModule systemmodule) {
    this.systemmodule = systemmodule;
  }

  @Override
  public void init(final IMutableModule module) {
    systemmodule = module;
  }

  public IModuleGenerateFileSets.IFileSet getTestbenchGenerator() {
    return testbenchGenerator;
  }

  public void setTestbenchGenerator(
    final IModuleGenerateFileSets.IFileSet testbenchGenerator) {
    this.testbenchGenerator = testbenchGenerator;
  }

  @Override
  public void generate(final String outputName, final IMessageLogger logger,
    final IGenerateCallbacks c) {

    // Pairs of entity name and module, shared with the anonymous callback below, which appends to
    // it while the loop reads it.
    final List<Pair<String, IModule>> toGenerate =
      new ArrayList<Pair<String, IModule>>();

    final IGenerateCallbacks callback = c;
    IGenerateCallbacks recursiveLink = new IGenerateCallbacks() {
      // Keyed by generated entity name, so repeated instances of the same subsystem class are
      // queued once. Example: outputName "top" and child class "filt" give "top_filt"; a second
      // "filt" instance is not queued again.
      private Set<String> alreadySeen = new HashSet<String>();

      @Override
      public IInstantiationInfo triggerChildInstantiation(final IModule module,
        final FileType fileType) {
        if (module.hasExtension(IDSPBuilderSystem.class)) {
          // outputName is captured from generate, so subsystems nested at any depth get the
          // top-level prefix, not their parent's name.
          final String name =
            outputName + "_" + module.getElementClass().getName();
          if (!alreadySeen.contains(name)) {
            alreadySeen.add(name);
            toGenerate.add(new Pair<String, IModule>(name, module));
          }
          // Returned for new and repeated children alike, so every instance refers to the one
          // generated entity name.
          IGenerateCallbacks.IInstantiationInfo info =
            new IGenerateCallbacks.IInstantiationInfo() {
              @Override
              public String getChildModuleName() {
                return name;
              }
            };
          return info;
        }
        // Children that are not subsystems are instantiated by the caller's callbacks.
        return callback.triggerChildInstantiation(module, fileType);
      }

      // This and the next two methods pass calls through unchanged, so files and output streams of
      // subsystems go where the top module's go.
      @Override
      public void registerFiles(Collection<File> files) {
        callback.registerFiles(files);
      }

      @Override
      public void registerName(String type, String name, File file, int line) {
        callback.registerName(type, name, file, line);
      }

      @Override
      public OutputStream getOutputStream(String name, FileType fileType,
        com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks.FileCategory fileCategory)
        throws IOException {
        return callback.getOutputStream(name, fileType, fileCategory);
      }
    };

    // First of all write out altera entities portproperties etc
    try {
      // Uses the unwrapped callback; on IOException an error is logged and no HDL is written.
      HelperFileWriter.writeHelperFiles(systemmodule, callback);
    } catch (IOException e) {
      reportUnableToGenerate(outputName, e, logger);
      return;
    }

    /*
     * Collects all the subsystems that need to be generated, each with a
     * unique name
     */
    toGenerate.add(new Pair<String, IModule>(outputName, systemmodule));
    // An index loop is used because the list grows while it is walked:
    // when a generator triggers the instantiation of a subsystem, the
    // subsystem is appended under a new unique name and generated later on.
    // Other children are handed to the outer callbacks.
    for ( int i = 0; i < toGenerate.size(); i++) {
      Pair<String, IModule> pair = toGenerate.get(i);
      IModule module = pair.getSecond();
      IModuleSystem2 system =
        module.getExtension(IModuleSystem2.class);

      // Every module is written for SYNTH_VHDL, the single purpose getPurpose reports.
      EntityHdlOptions options =
        new EntityHdlOptions(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
      try {
        // Passing recursiveLink is what makes this module's subsystem children join the queue.
        EntityHDLWriter.writeHDL(pair.getFirst(), module, system, options,
          recursiveLink, logger, null);
      } catch (Exception e) {
        // The error names the top-level output, not the failing subsystem, and the remaining queue
        // and the testbench are skipped.
        reportUnableToGenerate(outputName, e, logger);
        return;
      }
    }

    if (testbenchGenerator != null) {
      // Example: element class "sys" gives testbench name "tb_sys"; the caller's callbacks are
      // used, so its children are not queued.
      String tbname = "tb_" + systemmodule.getElementClass().getName();

      testbenchGenerator.generate(tbname, logger, callback);
    }
  }

  /**
   * Builds an Error-level message from the output name and the exception text and hands it to the
   * logger.
   */
  private static void reportUnableToGenerate(String outputName, Exception e, IMessageLogger logger) {
    IMutableMessage message = new MessageImpl();
    message.setLevel(EMessageLevel.Error);
    message.setProblemDescription("Unable to generate " + outputName + ": "
      + e.getMessage());
    logger.receiveMessage(message);
  }

  public String getDisplayName() {
    return null;
  }

  @Override
  public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
    return EnumSet.of(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
  }

	/**
	 * The device family has no effect on generation.
	 */
	@Override
	public void setDeviceFamily(IDeviceFamily family) {
	}

}
