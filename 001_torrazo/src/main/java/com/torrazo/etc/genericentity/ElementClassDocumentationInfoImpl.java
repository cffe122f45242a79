/*
 * Keeps an element class's list of documentation links, each made of a title, a URL and a document
 * type. Both add overloads skip an entry whose title, URL and type all equal an existing one.
 * getDocumentUrls returns the live list.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo.IDocumentUrl;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo.IDocumentUrl.EDocType;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClassDocumentationInfo;

import java.util.LinkedList;
import java.util.List;

public class ElementClassDocumentationInfoImpl implements IMutableElementClassDocumentationInfo {

	LinkedList<IDocumentUrl> documents;
	
	public ElementClassDocumentationInfoImpl() {
		documents = new LinkedList<IDocumentUrl>();
	}
	
	@Override
	public List<IDocumentUrl> getDocumentUrls() {
		return documents;
	}
	
	@Override
	public boolean addDocument(String title, String documentUrl, EDocType type) {
		// A document counts as present only when all three fields match. The same URL with a
		// different title or type is added again.
		for(IDocumentUrl document: documents) {
			if(document.getTitle().equals(title)) {
				if(document.getUrl().equals(documentUrl)) {
					if(document.getType().equals(type)) {
						return false;
					}
				}
			}
		}
		documents.add(new IDocumentUrlImpl(title, documentUrl, type));
		return true;
	}
	
	@Override
	public boolean addDocument(IDocumentUrl document) {
		for(IDocumentUrl doc: documents) {
			if(doc.getTitle().equals(document.getTitle())) {
				if(doc.getUrl().equals(document.getUrl())) {
					if(doc.getType().equals(document.getType())) {
						return false;
					}
				}
			}
		}
		documents.add(document);
		return true;
	}
	
	@Override
	public boolean removeDocument(String title, String documentUrl, EDocType type) {
		for(IDocumentUrl doc: documents) {
			if(doc.getTitle().equals(title)) {
				if(doc.getUrl().equals(documentUrl)) {
					if(doc.getType().equals(type)) {
						// Returning straight after remove keeps the for-each from advancing its
						// iterator over the changed list.
						documents.remove(doc);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean removeDocument(IDocumentUrl document) {
		// Uses List.remove and so the document's equals. IDocumentUrlImpl does not override
		// equals, so such an entry goes only when the same object is passed, unlike the
		// field-matching overload above.
		return documents.remove(document);
	}
	
	/**
	 * Static nested class with package-visible fields and no equals override, so two instances
	 * with identical fields still count as different objects to List.remove.
	 */
	public static class IDocumentUrlImpl implements IDocumentUrl {

		String title;
		String url;
		EDocType type;
		
		public IDocumentUrlImpl(String title, String url, EDocType type) {
			this.title = title;
			this.url = url;
			this.type = type;
		}
		
		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public EDocType getType() {
			return type;
		}
		
	};
	
};
