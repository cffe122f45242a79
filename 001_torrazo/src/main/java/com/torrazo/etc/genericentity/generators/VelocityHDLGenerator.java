/*
 * Produces one VHDL file for a module by merging a Velocity template with a context of helper
 * tools, the module, its parameter values and any extra entries. It then copies the module's
 * include resources alongside that file. The device family must be set before generate for it to
 * appear as FAMILY. Entries added through addToContext are carried into every later generate call.
 * After the merge, the references the template actually used are checked against parameter
 * validity, so a used but invalid parameter is warned about.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.generators.vtools.BusTool;
import com.torrazo.etc.genericentity.generators.vtools.IModuleTool;
import com.torrazo.etc.genericentity.generators.vtools.VHDLTool;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.util.Resource;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VelocityHDLGenerator implements IMutableModuleGenerateHDL
{
    private IMutableModule parent;
    private String displayName;
    private IModuleGenerateFileSets.EFilesetPurpose purpose;
    private String templateFile;
    /**
     * Holds extra template variables supplied by callers. They are kept across generate calls and
     * added to the Velocity context after the built-in and parameter entries.
     */
    private Map<String, Object> contextMap;
    /**
     * Stays null until setDeviceFamily is called, and is passed to the template as FAMILY even
     * while null.
     */
    private IDeviceFamily family;
    private List<Resource> includes;

    public VelocityHDLGenerator(IMutableModule modParent,
                                String displayName,
                                IModuleGenerateFileSets.EFilesetPurpose purpose,
                                String templateFile,
                                List<Resource> includes) {
        this.parent = modParent;
        this.displayName = displayName;
        this.purpose = purpose;
        this.templateFile = templateFile;
        this.includes = includes;
        this.contextMap = new HashMap<String, Object>();
    }

    @Override
    public void init(IMutableModule modParent) {
        this.parent = modParent;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
        return purpose != null ? Collections.singleton(purpose) : Collections.<IModuleGenerateFileSets.EFilesetPurpose>emptyList();
    }

    public void addToContext(String key, Object value) {
        contextMap.put(key, value);
    }

    @Override
    public void generate(String moduleNameString, IMessageLogger messageLogger, IGenerateCallbacks genCB) {
        // A new Velocity generator is made on each call, so nothing from one generation reaches
        // the next except what is held in contextMap.
        IVelocityGenerator velGen = new VelocityGenerator();

        velGen.setLogger(messageLogger);

        velGen.addToContext("Bus", new BusTool());
        velGen.addToContext("vhdl", new VHDLTool());
        velGen.addToContext("Block", parent);
        velGen.addToContext("imodule", new IModuleTool());
        velGen.addToContext("SYNTHLINK", genCB);
        // DECNAME is the name passed to generate, which also names the output file, while MODNAME
        // is the name of the module's class.
        velGen.addToContext("DECNAME", moduleNameString);
        velGen.addToContext("MODNAME", parent.getElementClass().getName());
        velGen.addToContext("FAMILY", family);
        velGen.addToContext("MiniEval", new VelocityEntityMiniEval(MiniEval2Factory.createEntityEval(parent)));

        Collection<? extends IParameterDescriptor> paramDescs = parent.getParameterDescriptors();
        // Each parameter becomes a template variable under its own name, holding its typed value.
        // These are added after the built-in names, so a parameter that shares one of those names
        // is added later.
        for (IParameterDescriptor pd : paramDescs)
        {
            String name = pd.getName();

            velGen.addToContext(name, parent.getValue(name, pd.getType()));
        }

        // Now add all those entries from the context map
        for (String key : contextMap.keySet())
        {
            velGen.addToContext(key, contextMap.get(key));
        }

        // Open output stream
        OutputStream out_stream;
        try
        {
            // The output is always "<moduleName>.vhd" of type VHDL. If it cannot be opened, the
            // error is logged and generate returns before merging or copying includes.
            out_stream = genCB.getOutputStream(moduleNameString + ".vhd", FileType.VHDL, IGenerateCallbacks.FileCategory.FILESET);
        }
        catch (IOException e)
        {
            IMutableMessage mes = new MessageImpl();
            mes.setLevel(EMessageLevel.Error);
            mes.setObjectName(moduleNameString);
            mes.setProblemDescription("IOException generating " + moduleNameString + " only supports VHDL generation.  " + e.getMessage());
            mes.setSuggestion("");
            messageLogger.receiveMessage(mes);
            return;
        }


        // The merge must finish before the stream is closed and before getUsedReferences is read,
        // because the used references come from this merge.
        velGen.merge(templateFile, out_stream);


        try
        {
            out_stream.close();
        }
        catch (IOException e)
        {
            // Suppress close error
        }

        // Only parameters that the template referenced and that are currently invalid get a
        // warning; an invalid parameter the template never uses passes silently.
        Collection<String> usedParams = velGen.getUsedReferences();
        for (IParameterDescriptor param : paramDescs)
        {
            if (usedParams.contains(param.getName()) && !param.isCurrentlyValid())
            {
                String warnMsg = "(" + parent.getName() + ": " + parent.getElementClass().getDisplayName() + ") " +
                        param.getName() + " parameter used in template but is not currently valid!";
                // Printed to stderr when no logger is available
                if (messageLogger == null)
                    System.err.println(warnMsg);
                else
                {
                    IMutableMessage mes = new MessageImpl();
                    mes.setLevel(EMessageLevel.Warning);
                    mes.setObjectName(moduleNameString);
                    mes.setProblemDescription(warnMsg);
                    mes.setSuggestion("");
                    messageLogger.receiveMessage(mes);
                }
            }
        }

        // Include files are copied last, after the VHDL output has been written and closed.
        HDLGeneratorCommon.copyIncludeFiles(messageLogger, genCB, parent, includes);

        return;
    }

    @Override
    public void setDeviceFamily(IDeviceFamily family) {
        this.family = family;
    }
}
