/*
 * Attaches a documentation-info object to a module element class under the
 * IElementClassDocumentationInfo key. Each module instance gets a new
 * EntityElementClassDocumentationInfoModuleInstance instead of this object.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.etc.genericentity.ElementClassDocumentationInfoImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;

class EntityElementClassDocumentationInfoExtension implements IEntityExtension {

	/**
	 * Stored as passed in; the same object is registered on every element class this extension
	 * initialises.
	 */
	IElementClassDocumentationInfo docInfo;
	
	public EntityElementClassDocumentationInfoExtension(ElementClassDocumentationInfoImpl docInfo) {
		this.docInfo = docInfo;
	}
	
	/** {@inheritDoc} */
	@Override
	public void initElementClass(IMutableElementClass<IModule> imec) {
		imec.addExtension(IElementClassDocumentationInfo.class, docInfo);
	}
	
	/** {@inheritDoc} */
	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return new EntityElementClassDocumentationInfoModuleInstance();
	}
}
