/*
 * Holds the settings parsed from a velocity element and acts as both class and per-module
 * extension by returning itself. Class setup does nothing. Each module gets its own
 * VelocityHDLGenerator built from the shared display name, purpose, template path and include
 * resources.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.util.Resource;

import java.util.List;

class EntityVelocityExtension implements IEntityExtension, IEntityModuleInstanceExtension
{
	private String displayName;
	private IModuleGenerateFileSets.EFilesetPurpose purpose;
	/**
	 * Slash-separated template path built by EntityVelocityParser, such as "a/b/c/core.vm".
	 */
	private String template;
	private List<Resource> includes;
	
	public EntityVelocityExtension(String displayName, IModuleGenerateFileSets.EFilesetPurpose purpose, String template, List<Resource> includes)
	{
		this.displayName = displayName;
		this.purpose = purpose;
		this.template = template;
		this.includes = includes;
	}

	@Override
	public void initElementClass(IMutableElementClass<IModule> emec)
	{
	}

	@Override
	public void initModule(IMutableModule im)
	{
		im.addGenerator(new VelocityHDLGenerator(im, displayName, purpose, template, includes));		
	}

	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		return this;
	}

}
