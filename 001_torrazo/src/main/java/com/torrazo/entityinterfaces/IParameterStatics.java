package com.torrazo.entityinterfaces;

import java.util.List;

/**
 * What an element class knows of a parameter before any instance exists.
 */
public interface IParameterStatics {

	String getName();

	String getDisplayName();

	Class<?> getType();

	Object getDefaultValue();

	String getDefaultValueString();

	/**
	 * @return the ranges a value must fall in (any one of them), or null for no check
	 */
	List<IParameterDescriptor.Range> getLegalRanges();

	boolean hasExtension(Class extensionClass);

	<T> T getExtension(Class<T> extensionClass);
}
