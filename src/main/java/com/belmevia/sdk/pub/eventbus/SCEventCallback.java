package com.belmevia.sdk.pub.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument onEvent method as an event bus handler. isSticky delivers the last sticky
 * event of the argument type when the subscriber registers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SCEventCallback {
	SCThreadMode threadMode() default SCThreadMode.PostThread;

	boolean isSticky() default false;
}
