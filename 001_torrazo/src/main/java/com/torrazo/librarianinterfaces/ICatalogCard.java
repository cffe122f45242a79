package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;

/**
 * What the librarian knows of one entry of its catalog: names, version, tags and the object
 * it describes.
 */
public interface ICatalogCard {

	String getName();

	String getDisplayName();

	String getDescription();

	Collection<String> getCategories();

	Collection<File> getSourceFiles();

	IVersion getVersion();

	/**
	 * @return the interface of the card's object, e.g. IElementClass
	 */
	Class<?> getType();

	/**
	 * @return the interface of what the object makes, e.g. IModule
	 */
	Class<?> getSubtype();

	/**
	 * @return the card's object as that class
	 */
	<T> T getObject(Class<T> objectClass);

	/**
	 * @return the tag's value, or null
	 */
	String getTag(ECatalogCardTag tag);

	boolean hasExtension(Class extensionClass);

	<T> T getExtension(Class<T> extensionClass);
}
