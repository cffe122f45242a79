package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class LibraryBlock: a block made from a library entity. */
public class LibraryBlock extends ComponentType implements java.io.Serializable {

	private java.lang.String _entityName;

	public java.lang.String getEntityName() {
		return this._entityName;
	}

	public void setEntityName(final java.lang.String entityName) {
		this._entityName = entityName;
	}
}
