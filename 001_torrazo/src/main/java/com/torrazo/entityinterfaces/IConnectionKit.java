package com.torrazo.entityinterfaces;

/**
 * The pair of connection point element classes that make up one connection type.
 */
public interface IConnectionKit {

	/**
	 * @param isStart true for the start end, false for the end end
	 */
	IElementClass<IMutableConnectionPoint> getConnectionPoint(boolean isStart);

	boolean hasExtension(Class extensionClass);

	<T> T getExtension(Class<T> extensionClass);
}
