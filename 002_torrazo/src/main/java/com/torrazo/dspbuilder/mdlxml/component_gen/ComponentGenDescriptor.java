package com.torrazo.dspbuilder.mdlxml.component_gen;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Base of the class descriptors of this package: each field is given by its XML name, type, getter
 * and setter (an adder for repeated elements) instead of a handler class of its own.
 */
abstract class ComponentGenDescriptor extends XMLClassDescriptorImpl {

	protected ComponentGenDescriptor(Class<?> javaClass, String xmlName) {
		super(javaClass, xmlName);
	}

	/** * Adds an attribute; the enumerations of types/* are written by name. */
	protected <T, V> void attribute(Class<T> owner, String xmlName, Class<V> type, Function<T, V> get, BiConsumer<T, V> set) {
		XMLFieldDescriptorImpl desc = field(xmlName, type, NodeType.Attribute, get, set);
		if (type.getName().startsWith(ComponentGenDescriptor.class.getPackage().getName() + ".types.")) {
			desc.setHandler(new EnumFieldHandler(type, desc.getHandler()));
			desc.setImmutable(true);
		}
	}

	/** * Adds a child element that occurs at most once. */
	protected <T, V> void element(Class<T> owner, String xmlName, Class<V> type, Function<T, V> get, BiConsumer<T, V> set) {
		field(xmlName, type, NodeType.Element, get, set);
	}

	/** * Adds a repeated child element, read through the array getter and filled through the adder. */
	protected <T, V> void elements(Class<T> owner, String xmlName, Class<V> type, Function<T, V[]> get, BiConsumer<T, V> add) {
		field(xmlName, type, NodeType.Element, get, add).setMultivalued(true);
	}

	@SuppressWarnings("unchecked")
	private <T, V> XMLFieldDescriptorImpl field(String xmlName, final Class<V> type, final NodeType nodeType,
			final Function<T, ?> get, final BiConsumer<T, V> set) {
		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, "_" + xmlName, xmlName, nodeType);
		desc.setHandler(new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				return get.apply((T) object);
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					// Castor hands an xs:date over as its text.
					if (value instanceof String && type == org.exolab.castor.types.Date.class) {
						value = org.exolab.castor.types.Date.parseDate((String) value);
					}
					set.accept((T) object, (V) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(Object parent) {
				// Castor makes attribute values from their text; an element gets a fresh empty object.
				if (nodeType != NodeType.Element) {
					return null;
				}
				try {
					return type.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex.toString());
				}
			}
		});
		addFieldDescriptor(desc);
		return desc;
	}
}
