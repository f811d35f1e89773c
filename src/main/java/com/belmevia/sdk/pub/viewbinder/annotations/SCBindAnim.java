/*
 * Declares a runtime-retained annotation for fields whose value holds an animation resource id, so
 * reflection can read it while the app runs.
 */
package com.belmevia.sdk.pub.viewbinder.annotations;

import android.support.annotation.AnimRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SCBindAnim {

	@AnimRes
	int value();
}
