/*
 * Saves an object's SCState-annotated fields into an Android Bundle and restores them by
 * reflection, visiting only fields declared on the runtime class, not inherited ones. Keys are the
 * runtime class name, a dot and the field name, so both calls need objects of the same class.
 * Values that are neither Serializable nor Parcelable, null included, are skipped, and a field
 * that fails is printed while the loop continues.
 */
package com.belmevia.sdk.pub.gui.videorecord.statehandler;

import android.os.Bundle;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;

import java.io.Serializable;
import java.lang.reflect.Field;

public class SCActivityStateHandler {
	
	public static void saveInstanceState(Object o, Bundle outState){
		for (Field f : o.getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(SCState.class) == false) {
				Ln.d("tmp", "SCActivityStateHandler.saveInstanceState() - don't handle field: %s", f.getName());
				continue;
			}
			
			try {
				 String key = createKey(o, f);
				 f.setAccessible(true);
				 Object v = f.get(o);
				 
				 // Serializable is tested first, so a value that implements both interfaces is
				 // stored with putSerializable.
				 if(v instanceof Serializable){
					 outState.putSerializable(key, (Serializable)v);
				 }else if(v instanceof Parcelable){
					 outState.putParcelable(key, (Parcelable) v);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void restoreInstanceState(Object o, Bundle inState){
		for (Field f : o.getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(SCState.class) == false) {
				Ln.d("tmp", "SCActivityStateHandler.restoreInstanceState() - don't handle field: %s", f.getName());
				continue;
			}
			
			try {
				 String key = createKey(o, f);
				 f.setAccessible(true);
				 // An absent key yields null, which is still assigned to the field.
				 Object v = inState.get(key);
				 Ln.d("tmp", "SCActivityStateHandler.restoreInstanceState() - setting %s -> %s", f.getName(), v);
				 f.set(o, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	private static String createKey(Object o, Field f){
		return o.getClass().getName() + "." + f.getName(); 
	}

}
