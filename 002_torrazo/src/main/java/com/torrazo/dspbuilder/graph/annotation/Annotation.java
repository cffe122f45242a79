package com.torrazo.dspbuilder.graph.annotation;

/**
 * An annotation key compared by identity, so each constant is its own key.
 */
public class Annotation<T> implements IAnnotation<T> {
	private final Class<T> type;

	public Annotation(Class<T> type) {
		this.type = type;
	}

	@Override
	public Class<T> getType() {
		return type;
	}
}
