package com.torrazo.dspbuilder.graph.annotation;

/**
 * Key of a typed annotation: the value stored under it is a T.
 */
public interface IAnnotation<T> {
	Class<T> getType();
}
