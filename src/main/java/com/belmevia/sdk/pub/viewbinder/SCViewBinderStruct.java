/*
 * Collects, for one controller class, the annotated methods and fields found by reflection, sorted
 * into eight lists with one list per binding kind. SCViewBinder caches one instance per class and
 * walks these lists on every bind to attach listeners or set fields. The lists are filled once in
 * the constructor, so later binds of the same class reuse the same members.
 */
package com.belmevia.sdk.pub.viewbinder;

import android.view.View;

import com.belmevia.sdk.pub.viewbinder.annotations.SCBindAnim;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnCheckedChange;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnLongClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnTouch;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindTextWatcher;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class SCViewBinderStruct {
	/**
	 * Each entry pairs a reflected member with its annotation instance, which the binder casts to
	 * read the resource id. The list references are final, but the lists themselves stay mutable.
	 */
	public final List<SCItemAndAnnotation<Method>> onClickMethods = new ArrayList<SCItemAndAnnotation<Method>>();
	public final List<SCItemAndAnnotation<Method>> onLongClickMethods = new ArrayList<SCItemAndAnnotation<Method>>();
	public final List<SCItemAndAnnotation<Method>> onTouchMethods = new ArrayList<SCItemAndAnnotation<Method>>();
	public final List<SCItemAndAnnotation<Method>> onCheckedChangeMethods = new ArrayList<SCItemAndAnnotation<Method>>();
	public final List<SCItemAndAnnotation<Field>> views = new ArrayList<SCItemAndAnnotation<Field>>();
	public final List<SCItemAndAnnotation<Field>> textWatcherFields = new ArrayList<SCItemAndAnnotation<Field>>();
	public final List<SCItemAndAnnotation<Method>> textWatcherMethods = new ArrayList<SCItemAndAnnotation<Method>>();
	public final List<SCItemAndAnnotation<Field>> animations = new ArrayList<SCItemAndAnnotation<Field>>();

	public SCViewBinderStruct(View rootView, Object controller) {
		clear();
		
		onClickMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnClick.class, false));
		onLongClickMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnLongClick.class, false));
		onTouchMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnTouch.class, false));
		onCheckedChangeMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindOnCheckedChange.class, false));
		views.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindView.class, false));
		textWatcherFields.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindTextWatcher.class, false));
		textWatcherMethods.addAll(SCViewBinderUtil.getMethodsAnnotatedWith(controller.getClass(), SCBindTextWatcher.class, false));
		animations.addAll(SCViewBinderUtil.getFieldsAnnotatedWith(controller.getClass(), SCBindAnim.class, false));
	}

	/**
	 * The cache hands this same instance to every bind of the class, so emptying it leaves later
	 * binds with nothing to attach until the cache entry is replaced.
	 */
	public void clear() {
		onClickMethods.clear();
		onLongClickMethods.clear();
		onTouchMethods.clear();
		onCheckedChangeMethods.clear();
		views.clear();
		textWatcherFields.clear();
		textWatcherMethods.clear();
		animations.clear();
	}

	@Override
	public String toString() {
		// Reports only list sizes, for example "SCViewBinderStruct{onClickMethods=2, ...,
		// textWatcherMethods=0}", for the debug log in bind; anims is printed before the
		// text-watcher counts.
		final StringBuilder sb = new StringBuilder("SCViewBinderStruct{");
		sb.append("onClickMethods=").append(onClickMethods.size());
		sb.append(", onLongClickMethods=").append(onLongClickMethods.size());
		sb.append(", onTouchMethods=").append(onTouchMethods.size());
		sb.append(", onCheckedChangeMethods=").append(onCheckedChangeMethods.size());
		sb.append(", views=").append(views.size());
		sb.append(", anims=").append(animations.size());
		sb.append(", textWatcherFields=").append(textWatcherFields.size());
		sb.append(", textWatcherMethods=").append(textWatcherMethods.size());
		sb.append('}');
		return sb.toString();
	}
}
