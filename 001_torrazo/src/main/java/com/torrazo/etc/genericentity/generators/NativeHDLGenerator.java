/*
 * Its whole generation step is handing the module's include resources to the shared copier; no
 * template is involved. The constructor stores the display name, purpose and resource list. init
 * can swap in a different module, which then becomes the object named in any error messages, and
 * the device family is ignored.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.util.Resource;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NativeHDLGenerator implements IMutableModuleGenerateHDL
{
    private String displayName;
    /**
     * Null means the generator reports no purpose at all.
     */
    private IModuleGenerateFileSets.EFilesetPurpose purpose;
    private IModule module;
    private List<Resource> includes;

    public NativeHDLGenerator(IMutableModule module,
                              String displayName,
                              IModuleGenerateFileSets.EFilesetPurpose purpose,
                              List<Resource> includes) {
        this.displayName = displayName;
        this.includes = includes;
        this.module = module;
        this.purpose = purpose;
    }

    @Override
    public void setDeviceFamily(IDeviceFamily family) {
        return; // for now, ignoring family
    }

    @Override
    public void generate(String moduleName, IMessageLogger messageLogger, IGenerateCallbacks genCB) {

        HDLGeneratorCommon.copyIncludeFiles(messageLogger, genCB, module, includes);

        return;
    }

    @Override
    public void init(IMutableModule modParent) {
        this.module = modParent;
        return;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose() {
        // Wraps the single purpose in an immutable one-element set, or returns an empty list when
        // none was given, so callers never receive null.
        return purpose != null ? Collections.singleton(purpose) : Collections.<IModuleGenerateFileSets.EFilesetPurpose>emptyList();
    }

}
