package com.torrazo.etc.genericentity.parameters;

import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.factory.BigIntegerStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.BooleanStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.IntegerStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.LongStringableFactory;
import com.torrazo.etc.genericentity.parameters.factory.StringStringableFactory;

import java.text.ParseException;

/**
 * A factory class that instances parameter descriptor classes.
 */
public class ParameterStaticsFactorySingleton {
	/* The underlying paramter factory class this is a wrapper for. */
	private static ParameterStaticsFactory paramFactory;

	/**
	 * Creates a parameter with the given details
	 * 
	 * @param c
	 *            The class of the parameter e.g Boolean, String, Integer, Long etc...
	 * @param name
	 *            Name of the parameter
	 * @param displayName
	 *            Display name of the parameter
	 * @param defaultValue
	 *            Default value of the parameter
	 * @param existsOnChildHdl
	 *            Does the parameter exist on the child handle
	 * @param affectsGeneratedFiles
	 *            Does this parameter affect generated files.
	 * @return A Mutable version of the constructed parameter
	 * @throws ParseException
	 *             The default value could not be parsed correctly.
	 */
	public static IMutableParameterStatics createParameter(Class<?> c, String name,
			String displayName, String defaultValue, boolean existsOnChildHdl,
			boolean affectsGeneratedFiles) throws ParseException {
		// Throws IllegalArgumentException for an unregistered class before any setter runs.
		IMutableParameterStatics descriptor = getParameterDescriptorFactory()
				.createIParameterDescriptor(c);
		descriptor.setName(name);
		descriptor.setDisplayName(displayName);
		// If this throws ParseException, the partly set descriptor is dropped and the caller gets
		// nothing.
		descriptor.setDefaultValueString(defaultValue);
		descriptor.setExistsOnChildHdl(existsOnChildHdl);
		descriptor.setAffectsGeneratedFiles(affectsGeneratedFiles);
		return descriptor;
	}

	/**
	 * Creates a parameter with the given details
	 * 
	 * @param c
	 *            The class of the parameter e.g Boolean, String, Integer, Long etc...
	 * @param name
	 *            Name of the parameter
	 * @param displayName
	 *            Display name of the parameter
	 * @param defaultValue
	 *            Default value of the parameter
	 * @return A Mutable version of the constructed parameter
	 * @throws ParseException
	 *             The default value could not be parsed correctly.
	 */
	public static IMutableParameterStatics createParameter(Class<?> c, String name,
			String displayName, String defaultValue) throws ParseException {
		// The short form sets both flags to true: the parameter exists on the child HDL and
		// affects generated files.
		return createParameter(c, name, displayName, defaultValue, true, true);
	}

	/**
	 * Registering a type already present has no effect, because addFactory keeps the first factory
	 * per type. A custom factory therefore cannot replace the built-in String, Integer,
	 * BigInteger, Boolean or Long handling.
	 */
	public static void registerFactory(IStringableFactory factory) {
		getParameterDescriptorFactory().addFactory(factory);
	}

	/**
	 * Creates the shared instance lazily on the first call. The null check and the assignment are
	 * not synchronized.
	 */
	private static ParameterStaticsFactory getParameterDescriptorFactory() {
		if (paramFactory == null) {
			paramFactory = new ParameterStaticsFactory();
			// The built-ins go in when the map is created, before any registerFactory call can
			// reach it. They therefore always take precedence for their types.
			paramFactory.addFactory(new StringStringableFactory());
			paramFactory.addFactory(new IntegerStringableFactory());
			paramFactory.addFactory(new BigIntegerStringableFactory());
			paramFactory.addFactory(new BooleanStringableFactory());
			paramFactory.addFactory(new LongStringableFactory());
		}
		return paramFactory;
	}
}
