package com.torrazo.etc.genericentity.xml;

import com.torrazo.etc.genericentity.Mutable.IMutableModule;

/**
 * The core info belongs to the element class alone; a module reaches it through its element
 * class, so nothing is added to the module.
 */
class EntityElementClassCoreInfoModuleInstance implements IEntityModuleInstanceExtension
{
	@Override
	public void initModule(IMutableModule module)
	{
	}
}
