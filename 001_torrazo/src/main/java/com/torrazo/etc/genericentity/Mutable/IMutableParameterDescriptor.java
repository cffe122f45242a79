package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;

/**
 * A parameter of an element instance, with runtime flags and a current value that can be set.
 */
public interface IMutableParameterDescriptor extends IParameterDescriptor, IMutableParameterStatics {

	void setIsDerived(boolean isDerived);

	void setIsEnabled(boolean isEnabled);

	void setIsRelatedToError(boolean isRelatedToError);

	void setIsVisible(boolean isVisible);

	IMutableParameterValue getParameterValue();

	/**
	 * The current value of a parameter. The setters return whether the value changed.
	 */
	interface IMutableParameterValue {

		boolean setValue(Object newValue);

		/**
		 * Parses the text with the parameter's factory; text that does not parse gives an invalid
		 * value.
		 */
		boolean setValueString(String newValue);

		Object getValue();

		String getValueString();

		/**
		 * @return whether the value is set and lies in a legal range
		 */
		boolean isValid();
	}
}
