/*
 * Holds the settings parsed from a native element and serves as both the class-level and the
 * per-module extension, since createModuleInstanceExtension returns itself. Each initModule call
 * attaches a new NativeHDLGenerator built from the shared settings. When an HDL name was given, it
 * also attaches a fixed-name extension.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.util.Resource;

import java.util.List;

class EntityNativeExtension implements IEntityExtension, IEntityModuleInstanceExtension
{
	private String displayName;
	private IModuleGenerateFileSets.EFilesetPurpose purpose;
	private String hdlname;
	private List<Resource> resources;
	
	public EntityNativeExtension(String displayName, IModuleGenerateFileSets.EFilesetPurpose purpose, String hdlname, List<Resource> resources)
	{
		this.displayName = displayName;
		this.purpose = purpose;
		this.hdlname = hdlname;
		this.resources = resources;
	}

	@Override
	public void initElementClass(IMutableElementClass<IModule> emec)
	{
	}

	@Override
	public void initModule(IMutableModule im)
	{
		im.addGenerator(new NativeHDLGenerator(im, displayName, purpose, resources));	
		// A missing hdl-name attribute arrives from the parser as an empty string, so only a
		// non-empty name registers IGetFixedHdlName, which returns that same name.
		if (hdlname != null && hdlname.length() > 0)
		{
			im.addExtension(IGetFixedHdlName.class, new IGetFixedHdlName()
			{
				@Override
				public String getFixedHdlName()
				{
					return hdlname;
				}
			});
		}
	}

	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		return this;
	}

}
