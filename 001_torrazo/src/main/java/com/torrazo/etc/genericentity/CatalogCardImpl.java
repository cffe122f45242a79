/*
 * Holds a mutable catalog card: the values callers set plus a few collections. Source files and
 * categories are lists that reject duplicates by equals, so each entry appears once and keeps its
 * insertion order. Free-form metadata lives in a tag map keyed by ECatalogCardTag. The deprecated
 * authorship accessors read and write that map under the AUTHORSHIP tag rather than a field of
 * their own. Getters hand back the internal collections themselves, so a caller's changes to them
 * change the card.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.etc.genericentity.Mutable.IMutableCatalogCard;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CatalogCardImpl extends ExtensibleImpl implements IMutableCatalogCard {
	private String description;
	private Collection<File> files = new ArrayList<File>();
	private IVersion version;
	private Collection<String> categories = new ArrayList<String>();
	private String displayName;
	private Map<ECatalogCardTag, String> tags = new HashMap<ECatalogCardTag, String>();
	private Class< ? > type;
	private Class< ? > subtype;
	private Object cardObject;
	private String name;

	/**
	 * The duplicate check is a linear equals scan. The method returns true only when the file was
	 * actually added.
	 */
	@Override
	public boolean addSourceFile(File file) {
		if (!files.contains(file)) {
			files.add(file);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeSourceFile(File file) {
		return files.remove(file);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	@Override
	public Collection<File> getSourceFiles() {
		return files;
	}

	@Override
	public void setVersion(IVersion version) {
		this.version = version;
	}

	@Override
	public IVersion getVersion() {
		return version;
	}

	/**
	 * Setting authorship and setting the AUTHORSHIP tag write the same entry, so either getter
	 * sees the latest value.
	 */
	@Override
	@Deprecated
	public void setAuthorship(String authorship) {
		setTag(ECatalogCardTag.AUTHORSHIP, authorship);
	}

	@Override
	@Deprecated
	public String getAuthorship() {
		return getTag(ECatalogCardTag.AUTHORSHIP);
	}

	@Override
	public boolean addCategory(String category) {
		if (!categories.contains(category)) {
			categories.add(category);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeCategory(String category) {
		return categories.remove(category);
	}

	@Override
	public Collection<String> getCategories() {
		return categories;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Class.cast returns null for a null object and throws ClassCastException when the stored
	 * object is not an instance of clazz.
	 */
	@Override
	public <T > T getObject(Class<T > clazz) {
		return clazz.cast(cardObject);
	}

	@Override
	public void setObject(Object obj) {
		cardObject = obj;
	}

	@Override
	public Class< ? > getSubtype() {
		return subtype;
	}

	@Override
	public void setSubtype(Class< ? > subtype) {
		this.subtype = subtype;
	}

	@Override
	public void setType(Class< ? > type) {
		this.type = type;
	}

	@Override
	public Class< ? > getType() {
		return this.type;
	}

	/**
	 * A later value for the same tag replaces the earlier one. Storing null makes getTag return
	 * null, the same as for an unset tag.
	 */
	@Override
	public void setTag(ECatalogCardTag tag, String value) {
		tags.put(tag, value);

	}

	@Override
	public String getTag(ECatalogCardTag tag) {
		return tags.get(tag);
	}
}
