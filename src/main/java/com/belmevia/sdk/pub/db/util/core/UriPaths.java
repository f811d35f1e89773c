package com.belmevia.sdk.pub.db.util.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Content provider paths of an entity: the table path, and the path with "/#" for one row by id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UriPaths {
	String[] value();
}
