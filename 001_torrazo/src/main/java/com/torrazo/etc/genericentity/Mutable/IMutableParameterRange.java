package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;

/**
 * A legal range of a parameter whose bounds can be set; a null bound is open.
 */
public interface IMutableParameterRange extends IParameterDescriptor.Range {

	void setLow(Object low);

	void setHigh(Object high);
}
