package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;

/**
 * Documentation links of an element class that can be changed. The add methods return false for
 * a duplicate, the remove methods false for an absent document.
 */
public interface IMutableElementClassDocumentationInfo extends IElementClassDocumentationInfo {

	boolean addDocument(String title, String documentUrl, IDocumentUrl.EDocType type);

	boolean addDocument(IDocumentUrl document);

	boolean removeDocument(String title, String documentUrl, IDocumentUrl.EDocType type);

	boolean removeDocument(IDocumentUrl document);
}
