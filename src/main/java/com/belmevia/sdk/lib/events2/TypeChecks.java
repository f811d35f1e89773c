/*
 * Static checks that a varargs array holds exactly one, two or three objects, each an instance of
 * the matching class. A wrong count or any null class yields false.
 */
package com.belmevia.sdk.lib.events2;

public class TypeChecks {

	public static  boolean isInstanceOf(Class type, Object... objects) {
		boolean result = true;
		if(objects.length != 1)
			result = false;
		else if(TypeChecks.hasNull(type))
			result = false;
		else {
			// Class.isInstance is false for a null element, so a null object fails the check.
			result = type.isInstance(objects[0]);
		}
		return result;
	}
	
	public static boolean isPairOf(Class typeA, Class typeB, Object... objects) {
		boolean result = true;
		if(objects.length != 2)
			result = false;
		else if(TypeChecks.hasNull(typeA, typeB))
			result = false;
		else if(!typeA.isInstance(objects[0]) || !typeB.isInstance(objects[1]))
			result = false;
		return result;
	}

	public static boolean isTripleOf(Class typeA, Class typeB, Class typeC, Object... objects) {
		boolean result = true;
		if(objects.length != 3)
			result = false;
		else if(TypeChecks.hasNull(typeA, typeB, typeC))
			result = false;
		else if(!typeA.isInstance(objects[0]) 
				|| !typeB.isInstance(objects[1])
			    || !typeC.isInstance(objects[2]))
			result = false;
		return result;
	}

	/**
	 * Stops at the first null; an empty argument list returns false.
	 */
	public static boolean hasNull(Object... objects) {
		boolean rval = false;
		for(Object ob : objects) {
			if(ob == null) {
				rval = true;
				break;
			}
		}
		return rval;
	}

}
