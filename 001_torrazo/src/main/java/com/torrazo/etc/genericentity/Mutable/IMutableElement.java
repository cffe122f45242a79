package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IElement;

import java.util.Collection;

/**
 * An element whose parameters, element class, name and validators can be changed.
 */
public interface IMutableElement extends IElement, IMutableExtensible {

	/**
	 * Adds a parameter; a parameter of the same name is replaced.
	 */
	void addParameter(IMutableParameterDescriptor paramDesc);

	Collection<IMutableParameterDescriptor> getMutableParameterDescriptors();

	void setElementClass(IMutableElementClass elementClass);

	IMutableElementClass getMutableElementClass();

	void setName(String name);

	/**
	 * Adds a validator that validate runs besides the parameter range checks.
	 * @return false if the validator was already added
	 */
	boolean addValidator(IModuleValidator validator);
}
