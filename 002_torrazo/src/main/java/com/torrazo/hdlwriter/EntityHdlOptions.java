/*
 * Holds the fileset purpose given at construction and returns it unchanged through getPurpose; the
 * field never changes afterwards.
 */
package com.torrazo.hdlwriter;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;

/**
 * What EntityHDLWriter writes a module system for.
 */
public class EntityHdlOptions {
	private final EFilesetPurpose purpose;

	public EntityHdlOptions(EFilesetPurpose purpose) {
		this.purpose = purpose;
	}

	public EFilesetPurpose getPurpose() {
		return purpose;
	}
}
