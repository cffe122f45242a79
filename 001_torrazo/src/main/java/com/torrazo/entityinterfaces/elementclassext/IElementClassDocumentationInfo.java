package com.torrazo.entityinterfaces.elementclassext;

import java.util.List;

/**
 * Element class extension listing the core's documents.
 */
public interface IElementClassDocumentationInfo {

	/**
	 * A document: its title, URL and type.
	 */
	interface IDocumentUrl {

		enum EDocType {
			PDF, HTML
		}

		String getTitle();

		String getUrl();

		EDocType getType();
	}

	List<IDocumentUrl> getDocumentUrls();
}
