/*
 * Attaches a parsed core-info object to a module element class under the IElementClassCoreInfo
 * key. Each module instance receives a new EntityElementClassCoreInfoModuleInstance rather than
 * sharing this object.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.etc.genericentity.ElementClassCoreInfoImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

class EntityElementClassCoreInfoExtension implements IEntityExtension {

	/**
	 * The same core-info object is registered on every element class this extension initialises.
	 */
	IElementClassCoreInfo coreInfo;
	
	public EntityElementClassCoreInfoExtension(ElementClassCoreInfoImpl coreInfo) {
		this.coreInfo = coreInfo;
	}
	
	/** {@inheritDoc} */
	@Override
	public void initElementClass(IMutableElementClass<IModule> imec) {
		imec.addExtension(IElementClassCoreInfo.class, coreInfo);
	}
	
	/** {@inheritDoc} */
	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return new EntityElementClassCoreInfoModuleInstance();
	}
}
