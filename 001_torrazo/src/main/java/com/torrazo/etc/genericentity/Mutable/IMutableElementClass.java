package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.List;

/**
 * An element class whose parameter statics and instance extension classes can be changed.
 */
public interface IMutableElementClass<E extends IElement> extends IElementClass<E>, IMutableCatalogCard {

	/**
	 * @return the librarian the class was initialised with
	 */
	ILibrarian getLibrarian();

	/**
	 * @return the MiniEval libraries used to evaluate expressions of the instances
	 */
	List<IMiniEval2Library> getMiniEvalLibraries();

	boolean addParameterStatic(IParameterStatics parameterStatics);

	boolean removeParameterStatic(IParameterStatics parameterStatics);

	/**
	 * Declares that instances of this class carry the given extension.
	 */
	boolean addExtensionClass(Class extensionClass);

	boolean removeExtensionClass(Class extensionClass);
}
