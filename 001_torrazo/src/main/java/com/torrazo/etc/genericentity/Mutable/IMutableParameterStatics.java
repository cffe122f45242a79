package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import java.text.ParseException;
import java.util.List;

/**
 * Static description of a parameter that can be changed, and from which the parameter
 * descriptors of element instances are made.
 */
public interface IMutableParameterStatics extends IParameterStatics {

	void setLegalRanges(List<IParameterDescriptor.Range> legalRanges);

	/**
	 * Adds a range whose ends are parsed with the factory; a null end is open.
	 */
	void addLegalRange(String lowEndpoint, String highEndpoint) throws ParseException;

	/**
	 * @return the factory that converts values of the parameter type from and to strings
	 */
	IStringableFactory getFactory();

	void setName(String name);

	void setDisplayName(String displayName);

	void setType(Class<?> type);

	void setDefaultValue(Object defaultValue);

	void setDefaultValueString(String defaultValue) throws ParseException;

	void setExistsOnChildHdl(boolean hasHdlParameter);

	void setAffectsGeneratedFiles(boolean affectsGeneratedHdl);

	/**
	 * @return a new descriptor holding these statics, with the default as its value
	 */
	IMutableParameterDescriptor createParameterDescriptor();
}
