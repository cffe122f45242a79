package com.torrazo.librarianinterfaces;

/**
 * Names of the free-text tags a catalog card carries.
 */
public enum ECatalogCardTag {
	AUTHORSHIP, CONNECTION_TYPES, INTERNAL_COMPONENT
}
