package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * An instance of an element class: named, with parameter values that can be read, set and
 * validated, and with optional extensions.
 */
public interface IElement {

	String getName();

	IElementClass getElementClass();

	Collection<IParameterDescriptor> getParameterDescriptors();

	<T> T getValue(String parameterName, Class<T> clazz);

	String getValueString(String parameterName);

	void setValue(String parameterName, Object value);

	void setValueString(String parameterName, String valueString);

	/**
	 * Reports every problem to the logger and returns whether the element is valid.
	 */
	boolean validate(IMessageLogger messageLogger);

	void addChangeListener(PropertyChangeListener listener);

	void removeChangeListener(PropertyChangeListener listener);

	boolean hasExtension(Class extensionClass);

	/**
	 * @return the extension registered for that class, or null
	 */
	<T> T getExtension(Class<T> extensionClass);
}
