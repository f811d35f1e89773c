package com.belmevia.sdk.pub.viewbinder;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.util.Validate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SCViewBinderUtil {
    /**
     * Void.TYPE maps to itself rather than to Void.class, so primitiveToWrapper(void) returns
     * void.
     */
    private static final Map<Class<?>, Class<?>> __primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();
    static
    {
        __primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
        __primitiveWrapperMap.put(Byte.TYPE, Byte.class);
        __primitiveWrapperMap.put(Character.TYPE, Character.class);
        __primitiveWrapperMap.put(Short.TYPE, Short.class);
        __primitiveWrapperMap.put(Integer.TYPE, Integer.class);
        __primitiveWrapperMap.put(Long.TYPE, Long.class);
        __primitiveWrapperMap.put(Double.TYPE, Double.class);
        __primitiveWrapperMap.put(Float.TYPE, Float.class);
        __primitiveWrapperMap.put(Void.TYPE, Void.TYPE);
    }
    
    private static final Map<Class<?>, Class<?>> wrapperPrimitiveMap = new HashMap<Class<?>, Class<?>>();
    static
    {
        for (Class<?> primitiveClass : __primitiveWrapperMap.keySet())
        {
            Class<?> wrapperClass = __primitiveWrapperMap.get(primitiveClass);
            // This skips the self-mapped void entry, so wrapperToPrimitive returns null for
            // Void.class and for Void.TYPE alike.
            if (!primitiveClass.equals(wrapperClass))
            {
                wrapperPrimitiveMap.put(wrapperClass, primitiveClass);
            }
        }
    }

	public static List<SCItemAndAnnotation<Method>> getMethodsAnnotatedWith(final Class<?> type,
			final Class<? extends Annotation> annotation, final boolean withSuperClass) {
		final List<SCItemAndAnnotation<Method>> result = new ArrayList<SCItemAndAnnotation<Method>>();
		Class<?> i = type;
		// The loop always ends: with withSuperClass false it runs once; with true it walks up to
		// Object, which is never scanned itself.
		while (i != Object.class) {
			for (final Method m : i.getDeclaredMethods()) {
				if (m.isAnnotationPresent(annotation)) {
					final Annotation annotInstance = m.getAnnotation(annotation);
					final SCItemAndAnnotation<Method> tt = new SCItemAndAnnotation<Method>(m, annotInstance);
					result.add(tt);
				}
			}

			if (withSuperClass)
				i = i.getSuperclass();
			else
				i = Object.class;
		}
		return result;
	}

	public static List<SCItemAndAnnotation<Field>> getFieldsAnnotatedWith(final Class<?> type,
			final Class<? extends Annotation> annotation, final boolean withSuperClass) {
		final List<SCItemAndAnnotation<Field>> result = new ArrayList<SCItemAndAnnotation<Field>>();
		Class<?> i = type;
		while (i != Object.class) {
			for (final Field f : i.getDeclaredFields()) {
				if (f.isAnnotationPresent(annotation)) {
					final Annotation annotInstance = f.getAnnotation(annotation);
					final SCItemAndAnnotation<Field> tt = new SCItemAndAnnotation<Field>(f, annotInstance);
					result.add(tt);
				}
			}

			if (withSuperClass)
				i = i.getSuperclass();
			else
				i = Object.class;
		}
		return result;
	}

	public static Object invoke(Method m, Object o, Object... args) {
		// The default result is Boolean false, kept when the reflective call throws. A parameter
		// mismatch returns null instead, so callers can tell the two apart.
		Object ret = false;
		try {
			m.setAccessible(true);
			Class<?>[] paramTypes = m.getParameterTypes();
			// A handler declared without parameters is always called with none, whatever arguments
			// the binder passes. For example, onClick(View) may bind to a no-arg method.
			if (paramTypes.length == 0) {
				ret = m.invoke(o, new Object[] {});
			} else if (SCViewBinderUtil.checkParameters(paramTypes, args)) {				
				ret = m.invoke(o, args);
			}
			else{
				Ln.w("c2app", "* * * Warning: SCViewBinderUtil.invoke() - cannot invoke method %s on %s: Parameters mismatch!", 
						m.getName(),
						o.getClass().getName());
				ret = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean checkParameters(Method m, Object... params){
		Class<?>[] ct = m.getParameterTypes();
		return SCViewBinderUtil.checkParameters(ct, params);
	}

	public static boolean checkParameters(final Class<?>[] ct,
			final Object... params) {
		boolean ret = false;
		// A no-parameter signature matches only a null or empty argument array.
		if(ct.length==0){
			ret = params==null || params.length==0;
			if(!ret){
				Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - invalid parameters: %s -> %s", 
						Arrays.toString(ct),
						 Arrays.toString(params));						
			}
		}
		else if (ct.length == params.length) {
			ret = true;
			for (int i = 0; i < ct.length; i++) {
				Class<?> pt = ct[i];
				// Compatibility is based on each argument's runtime class, with autoboxing
				// enabled. For example, the Boolean isChecked argument unboxes to boolean and
				// matches a boolean parameter, and an Integer argument matches a long parameter.
				boolean compatible = SCViewBinderUtil.isAssignable(params[i]
						.getClass(), pt, true);
				if (!compatible) {
					ret = false;
					Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - parameter %d (%s) cannot be assigned from %s", 
							i, 
							pt,
							params[i].getClass());
					break;
				}
			}
		}
		else if(ct.length!=params.length){
			Ln.w("c2app", "* * * Warning: SCViewBinderUtil.checkParameters() - invalid parameters (length): %s -> %s", 
					Arrays.toString(ct),
					 Arrays.toString(params));						
			
		}
		return ret;
	}
	
	public static void ensureFieldType(final Field field, final Class<?> type){
		final String msg = String.format("Field %s.%s must be of type %s, but is: %s", 
				field.getDeclaringClass().getName(),
				field.getName(),
				type.getName(),
				field.getType());
		
		// The field's declared type must be type or a subtype of it.
		Validate.isTrue(type.isAssignableFrom(field.getType()), msg);
	}
	
	
	/**
	 * <p>Checks if one {@code Class} can be assigned to a variable of another {@code Class}.</p>
	 * 
	 * <p>Unlike the {@link Class#isAssignableFrom(Class)} method, this method takes into account
	 * widenings of primitive classes and {@code null}s.</p>
	 * 
	 * <p>Primitive widenings allow an int to be assigned to a {@code long}, {@code float} or
	 * {@code double}. This method returns the correct result for these cases.</p>
	 * 
	 * <p>{@code Null} may be assigned to any reference type. This method will return
	 * {@code true} if {@code null} is passed in and the toClass is non-primitive.</p>
	 * 
	 * @param cls  the Class to check, may be null
	 * @param toClass  the Class to try to assign into, returns false if null
	 * @param autoboxing  whether to convert between primitive and wrapper types before checking
	 * @return {@code true} if assignment possible
	 */
	public static boolean isAssignable(Class cls, final Class toClass, final boolean autoboxing) {
	    boolean ret = false;
	    if (toClass == null) {
 	        ret = false;
	    } else
	    // have to check for null, as isAssignableFrom doesn't
	    if (cls == null) {
	        // A null class stands for a null value, which fits any reference type but no
	        // primitive.
	        return !(toClass.isPrimitive());
	    } else {
	        //autoboxing:
	        if (autoboxing) {
	            // The class is boxed when the target is a reference, such as int to Integer for an
	            // Object parameter. A null here means there was no wrapper, and it is reported as
	            // not assignable.
	            if (cls.isPrimitive() && !toClass.isPrimitive()) {
	                cls = SCViewBinderUtil.primitiveToWrapper(cls);
	                if (cls == null) {
	                    return false;
	                }
	            }
	            // The class is unboxed when the target is primitive. A reference class that is not
	            // a wrapper, such as String, yields null and is reported as not assignable.
	            if (toClass.isPrimitive() && !cls.isPrimitive()) {
	                cls = SCViewBinderUtil.wrapperToPrimitive(cls);
	                if (cls == null) {
	                    return false;
	                }
	            }
	        }
	        if (cls.equals(toClass)) {
	            ret = true;
	        } else
	        if (cls.isPrimitive()) {
	            // A primitive is never assignable to a reference type at this point; with
	            // autoboxing on, that case was already boxed above.
	            if (toClass.isPrimitive() == false) {
	                ret = false;
	            } else
	            if (Integer.TYPE.equals(cls)) {
	                // Widening follows Java's primitive rules. For example, int fits long, float
	                // and double, but not short or byte.
	                ret = Long.TYPE.equals(toClass)
	                    || Float.TYPE.equals(toClass)
	                    || Double.TYPE.equals(toClass);
	            } else
	            if (Long.TYPE.equals(cls)) {
	                ret = Float.TYPE.equals(toClass)
	                    || Double.TYPE.equals(toClass);
	            } else 
	            if (Boolean.TYPE.equals(cls)) {
	                // boolean and double have no widening targets, so only an exact match above
	                // can accept them.
	                ret =  false;
	            } else 
	            if (Double.TYPE.equals(cls)) {
	                ret =  false;
	            } else 
	            if (Float.TYPE.equals(cls)) {
	                ret =  Double.TYPE.equals(toClass);
	            } else 
	            if (Character.TYPE.equals(cls)) {
	                ret =  Integer.TYPE.equals(toClass)
	                    || Long.TYPE.equals(toClass)
	                    || Float.TYPE.equals(toClass)
	                    || Double.TYPE.equals(toClass);
	            } else 
	            if (Short.TYPE.equals(cls)) {
	                ret =  Integer.TYPE.equals(toClass)
	                    || Long.TYPE.equals(toClass)
	                    || Float.TYPE.equals(toClass)
	                    || Double.TYPE.equals(toClass);
	            } else 
	            if (Byte.TYPE.equals(cls)) {
	                ret =  Short.TYPE.equals(toClass)
	                    || Integer.TYPE.equals(toClass)
	                    || Long.TYPE.equals(toClass)
	                    || Float.TYPE.equals(toClass)
	                    || Double.TYPE.equals(toClass);
	            } 
	        } else {
	            // Reference types use ordinary subtype assignability. For example, a Button
	            // argument is accepted for a View parameter.
	            ret = toClass.isAssignableFrom(cls);
	        }
	    }
	    return ret;
	}
	
	
	/**
	 * <p>Converts the specified primitive Class object to its corresponding
	 * wrapper Class object.</p>
	 * 
	 * <p>NOTE: This method handles {@code Void.TYPE},
	 * returning {@code Void.TYPE}.</p>
	 * 
	 * @param cls  the class to convert, may be null
	 * @return the wrapper class for {@code cls} or {@code cls} if 
	 * {@code cls} is not a primitive. {@code null} if null input. 
	 */
	public static Class primitiveToWrapper(final Class cls) {
	    Class convertedClass = cls;
	    if (cls != null && cls.isPrimitive()) {
	        // A non-primitive class is returned unchanged.
	        convertedClass = __primitiveWrapperMap.get(cls);
	    } 
	    return convertedClass;
	}	
	
	/**
	 * <p>Converts the specified wrapper class to its corresponding primitive
	 * class.</p>
	 * 
	 * <p>This method is the counter part of {@code primitiveToWrapper()}.
	 * If the passed in class is a wrapper class for a primitive type, this
	 * primitive type will be returned (e.g. {@code Integer.TYPE} for
	 * {@code Integer.class}). For other classes, or if the parameter is
	 * <b>null</b>, the return value is <b>null</b>.</p>
	 *
	 * @param cls the class to convert, may be <b>null</b>
	 * @return the corresponding primitive type if {@code cls} is a
	 * wrapper class, <b>null</b> otherwise
	 * @see #primitiveToWrapper(Class)
	 */
	public static Class wrapperToPrimitive(final Class cls) {
	    // Null input and any class that is not one of the eight wrappers give null.
	    return wrapperPrimitiveMap.get(cls);
	}	
}
