package com.torrazo.dspbuilder.graph.annotation;

/**
 * The annotations of one object.
 */
public interface IAnnotatable {
	/**
	 * @return the value, or null when none is set
	 */
	<T> T getAnnotation(IAnnotation<T> annotation);

	<T> void setAnnotation(IAnnotation<T> annotation, T value);
}
