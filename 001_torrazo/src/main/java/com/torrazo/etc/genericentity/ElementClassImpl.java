/*
 * Abstract base for element classes: catalog cards that also create element instances through
 * newInstance. The constructor sets the card's type to IElementClass and its object to itself.
 * init then supplies the librarian and the expression libraries; both getters return null until it
 * has run. Parameter statics and extension classes live in ArrayLists that turn away duplicates by
 * equals.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ElementClassImpl<E extends IElement> extends CatalogCardImpl 
		implements IElementClass<E>, IMutableElementClass<E> {

	private ILibrarian librarian;
	private List<IMiniEval2Library> miniEvalLibraries;
	private Collection<IParameterStatics> params;
	private Collection<Class<?>> extensions;
	
	public ElementClassImpl() {
		params = new ArrayList<IParameterStatics>();
		extensions = new ArrayList<Class<?>>();
		setType(IElementClass.class);
		setObject(this);
	}
	
	public void init(ILibrarian librarian, List<IMiniEval2Library> libraries) {
		this.librarian = librarian;
		// The wrapper is read-only for callers, but later changes to the list passed in still show
		// through it. A null list throws NullPointerException here.
		miniEvalLibraries = Collections.unmodifiableList(libraries);
	}

	@Override
	public ILibrarian getLibrarian() {
		return librarian;
	}
	
	@Override
	public List<IMiniEval2Library> getMiniEvalLibraries() {
		return miniEvalLibraries;
	}
	
	@Override
	public boolean addParameterStatic(IParameterStatics parameterStatics) {
		// contains compares with equals, so an equal but distinct statics object is refused and
		// false is returned.
		if(!params.contains(parameterStatics)) {
			params.add(parameterStatics);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean removeParameterStatic(IParameterStatics parameterStatics) {
		return params.remove(parameterStatics);
	}
	
	@Override
	public Collection<IParameterStatics> getParameterStatics() {
		// Read-only view over the live list, so later add and remove calls show through it.
		return Collections.unmodifiableCollection(params);
	}
	
	@Override
	public boolean addExtensionClass(Class extensionClass) {
		if(!extensions.contains(extensionClass)) {
			extensions.add(extensionClass);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean removeExtensionClass(Class extensionClass) {
		return extensions.remove(extensionClass);
	}
	
	@Override
	public boolean instanceHasExtension(Class<?> extensionClass) {
		// Consults only the classes registered with addExtensionClass, matched by Class equality,
		// so a subclass or subinterface of a registered class does not match.
		return extensions.contains(extensionClass);
	}
	
	/**
	 * Abstract creator method, should create and return a new instance of the specific E.
	 * This method has to be implemented for any new element class by extending this class.
	 */
	@Override
	public abstract E newInstance();
};
