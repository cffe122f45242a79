package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

/**
 * What a parser makes of an element of the entity XML: it sets up the element class once, and
 * gives every new module an instance extension.
 */
public interface IEntityExtension
{
	void initElementClass(IMutableElementClass<IModule> imec);

	IEntityModuleInstanceExtension createModuleInstanceExtension();
}
