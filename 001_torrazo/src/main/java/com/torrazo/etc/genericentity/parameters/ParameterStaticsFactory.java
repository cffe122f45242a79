package com.torrazo.etc.genericentity.parameters;

import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.ParameterStaticsImpl;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the set of registered stringable factories for this descriptor class.
 */
class ParameterStaticsFactory {
	/** mapping between classes and their stringable factories */
	private Map<Class, IStringableFactory> map = new HashMap<Class, IStringableFactory>();

	/**
	 * The first factory registered for a type wins. A later factory reporting the same getType()
	 * is ignored and does not replace it.
	 */
	public void addFactory(IStringableFactory factory) {
		if (map.containsKey(factory.getType()) == false) {
			map.put(factory.getType(), factory);
		}
	}

	/**
	 * Creates a mutable version of the parameter descriptor using the registered class type else
	 * throws an IllegalArgumentException
	 * 
	 * @param c Registered class to create the descriptor for.
	 * @return Mutable version of the specified parameter descriptor
	 */
	public IMutableParameterStatics createIParameterDescriptor(Class<?> c) {
		// The lookup uses the exact Class key, so a subclass or a primitive such as boolean.class
		// is not found unless it was registered itself.
		IStringableFactory factory = map.get(c);
		if (factory == null)
			throw new IllegalArgumentException("Parameter type " + c.toString()
					+ " is not registered");
		return new ParameterStaticsImpl(factory);
	}
}
