package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;

class EntityJavaGeneratorExtension implements IEntityExtension, IEntityModuleInstanceExtension
{
	private Class<? extends IMutableModuleGenerateHDL> clazz;

	EntityJavaGeneratorExtension(Class<? extends IMutableModuleGenerateHDL> clazz)
	{
		this.clazz = clazz;
	}
	
	@Override
	public void initElementClass(IMutableElementClass<IModule> emec)
	{
		//dont have anything to do here, the generator does what it wants
		//to the module?
	}

	@Override
	public void initModule(IMutableModule im)
	{
		try {
			IMutableModuleGenerateHDL instance = clazz.newInstance();
			instance.init(im);
			im.addGenerator(instance);
		}catch (Exception e)
		{
			//the module gets no generator; the failure is reported
			e.printStackTrace();
		}
	}

	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		//we return ourselves here (becomes EntityModuleInstance Extension)
		return this;
	}

}
