package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.Collection;

/**
 * Catalog card of a kind of element: its parameters and a factory for its instances.
 *
 * @param <E> the kind of element it creates
 */
public interface IElementClass<E extends IElement> extends ICatalogCard {

	Collection<IParameterStatics> getParameterStatics();

	/**
	 * @return whether the instances this class creates have that extension
	 */
	boolean instanceHasExtension(Class<?> extensionClass);

	E newInstance();
}
