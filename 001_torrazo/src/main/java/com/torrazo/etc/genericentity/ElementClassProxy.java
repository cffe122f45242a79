/*
 * Stands in for an IElementClass<IModule> by forwarding every call to a target set with
 * setProxyClass and returning whatever the target returns. Until a target is set, each method
 * throws NullPointerException. The target can be replaced later while callers keep their reference
 * to the proxy.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;

public class ElementClassProxy implements IElementClass<IModule> {

	private IElementClass<IModule> elementClass;
	
	/**
	 * No null check: passing null returns the proxy to the state where every forwarded call fails.
	 */
	public void setProxyClass(IElementClass<IModule> elementClass) {
		this.elementClass = elementClass;
	};
	
	public Collection<String> getCategories() {
		return elementClass.getCategories();
	}

	public String getDescription() {
		return elementClass.getDescription();
	}
	
	public String getDisplayName() {
		return elementClass.getDisplayName();
	}

	public <T> T getExtension(Class<T> extensionClass) {
		return elementClass.getExtension(extensionClass);
	}

	public String getName() {
		return elementClass.getName();
	};

	public <T> T getObject(Class<T> objectClass) {
		return elementClass.getObject(objectClass);
	}

	public Collection<IParameterStatics> getParameterStatics() {
		return elementClass.getParameterStatics();
	}

	public Collection<File> getSourceFiles() {
		return elementClass.getSourceFiles();
	}

	public Class<?> getSubtype() {
		return elementClass.getSubtype();
	}

	public Class<?> getType() {
		return elementClass.getType();
	}

	public IVersion getVersion() {
		return elementClass.getVersion();
	}
	
	public boolean hasExtension(Class extensionClass) {
		return elementClass.hasExtension(extensionClass);
	}

	public boolean instanceHasExtension(Class extensionClass) {
		return elementClass.instanceHasExtension(extensionClass);
	}

	public IModule newInstance() {
		// Each call yields whatever the current target creates, so instances made before and after
		// a target swap can come from different classes.
		return elementClass.newInstance();
	}

	public String getTag(ECatalogCardTag tag) {
		return elementClass.getTag(tag);
	}

}
