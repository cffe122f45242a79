package com.torrazo.dspbuilder.graph.annotation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds annotations for objects that have no room for them (modules, connection points), without
 * keeping those objects alive.
 */
public final class AnnotationManager {
	private static final Map<Object, IAnnotatable> MAPS = Collections.synchronizedMap(new WeakHashMap<Object, IAnnotatable>());

	private AnnotationManager() {
	}

	/**
	 * The annotations of the object, made empty on first use.
	 */
	public static IAnnotatable getAnnotationMap(Object o) {
		return MAPS.computeIfAbsent(o, k -> new AnnotationMap());
	}

	private static final class AnnotationMap implements IAnnotatable {
		private final Map<IAnnotation<?>, Object> values = new HashMap<IAnnotation<?>, Object>();

		@Override
		public <T> T getAnnotation(IAnnotation<T> annotation) {
			return annotation.getType().cast(values.get(annotation));
		}

		@Override
		public <T> void setAnnotation(IAnnotation<T> annotation, T value) {
			values.put(annotation, value);
		}
	}
}
