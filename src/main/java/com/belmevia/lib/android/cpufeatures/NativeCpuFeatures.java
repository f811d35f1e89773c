/*
 * Reports CPU traits from the native_cpufeatures_jni library through an eagerly created singleton,
 * whose constructor loads the library and records whether that worked. Each public query wrapper
 * calls one native query. On any Throwable, such as the link error raised when the library is
 * absent, it prints the error and returns a neutral default: 0, false, one CPU or
 * CPU_FAMILY_UNKNOWN. getEabiSuffix combines these queries into a suffix that AudioJNI appends to
 * its library name.
 */
package com.belmevia.lib.android.cpufeatures;

import android.util.Log;

public class NativeCpuFeatures {
	
	public final static int ERROR_LIBRARY_NOT_AVAILABLE = -1000;
	
	public final static int CPU_FAMILY_UNKNOWN = 0;
	public final static int CPU_FAMILY_ARM = 1;
	public final static int CPU_FAMILY_X86 = 2;
				

	private static NativeCpuFeatures __instance = new NativeCpuFeatures();
	private boolean _isSuccessfullyLoaded = false;


	public static NativeCpuFeatures instance() {
		return __instance;
	}
	
	
	private NativeCpuFeatures() {
		try {
			System.loadLibrary("native_cpufeatures_jni");
			_isSuccessfullyLoaded = true;
			Log.d("fc_tmp", "NativeCpuFeatures - Library successfully loaded!");
		} catch (Throwable e) {
			Log.e("fc_tmp", "* * * NativeCpuFeatures - Loading library failed!");
			e.printStackTrace();
		}
	}
	
	public boolean isSuccessfullyLoaded() {
		return _isSuccessfullyLoaded;
	}

	private native long getCpuFeatures();
	private native boolean isNEON();
	private native boolean isVFPv3();
	private native boolean isARMv7();
	private native int getCpuCount();
	private native int getCpuFamily();

	
	/**
	 * Returns "_neon" for an ARMv7 CPU with NEON and "_vfp3" for ARMv7 with VFPv3 but no NEON;
	 * otherwise it returns the empty string. For example, an x86 family yields the empty string,
	 * and the && short-circuits so ARMv7 is never queried.
	 */
	public String getEabiSuffix() {
		String retVal = "";
		
		try {
			int cpuFamily = safeGetCpuFamily();
			Log.d("fc_tmp", "NativeCpuFeatures.getEabiSuffix() - cpu family: " + cpuFamily);
			// An unknown family, including the fallback when the family query fails, still goes on
			// to the ARMv7 check.
			if(cpuFamily != NativeCpuFeatures.CPU_FAMILY_X86 && instance().safeIsARMv7()) {
				if(instance().safeIsNEON()) {
					retVal = "_neon";
				} else if(instance().safeIsVFPv3()) {
					retVal = "_vfp3";
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	public long safeGetCpuFeatures() {
		long retVal = 0;
		try {
			retVal = getCpuFeatures();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
	}
	
	public boolean safeIsNEON() {
		boolean retVal = false;
		try {
			retVal = isNEON();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
				
	}
	
	public boolean safeIsVFPv3() {
		boolean retVal = false;
		try {
			retVal = isVFPv3();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
				
	}
	
	public boolean safeIsARMv7() {
		boolean retVal = false;
		try {
			retVal = isARMv7();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
	}
	

	public int safeGetCpuCount() {
		int retVal = 1;
		try {
			retVal = getCpuCount();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
	}
	
	public int safeGetCpuFamily() {
		int retVal = CPU_FAMILY_UNKNOWN;
		try {
			retVal = getCpuFamily();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return retVal;
	}

}
