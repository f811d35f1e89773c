package com.belmevia.sdk.pub.viewbinder;

import java.lang.annotation.Annotation;

/**
 * A field or method together with the binding annotation found on it.
 */
public class SCItemAndAnnotation<T> {
	public final T item;
	public final Annotation annotation;

	public SCItemAndAnnotation(T item, Annotation annotation) {
		this.item = item;
		this.annotation = annotation;
	}
}
