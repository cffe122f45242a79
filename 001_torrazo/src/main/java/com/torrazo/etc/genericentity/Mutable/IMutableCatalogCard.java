/*
 * Lets a builder fill in a catalog card step by step, as GenericWireElementClass's constructor
 * does with name, display name, subtype, version and description; extensions are added through
 * IMutableExtensible.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;

/**
 * A catalog card whose contents can be changed.
 */
public interface IMutableCatalogCard extends ICatalogCard, IMutableExtensible {

	boolean addSourceFile(File file);

	boolean removeSourceFile(File file);

	void setVersion(IVersion version);

	/** @deprecated use setTag with ECatalogCardTag.AUTHORSHIP */
	@Deprecated
	void setAuthorship(String authorship);

	/** @deprecated use getTag with ECatalogCardTag.AUTHORSHIP */
	@Deprecated
	String getAuthorship();

	boolean addCategory(String category);

	boolean removeCategory(String category);

	void setDescription(String description);

	/**
	 * GenericWireElementClass copies getName() into the display name, so there setName must run
	 * first.
	 */
	void setDisplayName(String displayName);

	void setName(String name);

	void setObject(Object obj);

	/**
	 * GenericWireElementClass passes the interface its instances implement.
	 */
	void setSubtype(Class<?> subtype);

	void setType(Class<?> type);

	void setTag(ECatalogCardTag tag, String value);
}
