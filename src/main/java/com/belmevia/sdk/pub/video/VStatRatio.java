/*
 * Holds four ratios of what one side sent to what the other received, for data rate and frames per
 * second, each clamped to at most 1 by handleNAN. The constructor stores raw ratios. update blends
 * each new report into the stored values with a smoothing factor (0.92 by default), except for a
 * one-time reset when warm-up ends.
 */
package com.belmevia.sdk.pub.video;

public class VStatRatio {
	public float localToRemoteDatarate;
	public float remoteToLocalDatarate;
	
	public float localToRemoteFps;
	public float remoteToLocalFps;
	private boolean _isWarmingUp = true;
	
	
	public VStatRatio(){
	}

	public VStatRatio(SCVideoCallStatus local, SCVideoCallStatus remote){
		localToRemoteDatarate = handleNAN((float)local.getSentDataRate()/(float)remote.getRecDataRate());
		remoteToLocalDatarate = handleNAN((float)remote.getSentDataRate()/(float)local.getRecDataRate());
		localToRemoteFps = handleNAN((float)local.getSentFps()/(float)remote.getRecFPS());
		remoteToLocalFps = handleNAN((float)remote.getSentFps()/(float)local.getRecFPS());
	}
	
	public VStatRatio update(SCVideoCallStatus local, SCVideoCallStatus remote){
		return update(local, remote, 0.92f);
	}	
	
	public VStatRatio update(SCVideoCallStatus local, SCVideoCallStatus remote, final float smoothFactor){
		// The four new ratios are computed before the warm-up check, but only the smoothing branch
		// uses them.
		final float ldrRatio = handleNAN((float)local.getSentDataRate()/(float)remote.getRecDataRate());
		final float rdrRatio = handleNAN((float)remote.getSentDataRate()/(float)local.getRecDataRate());
		final float lfpsRatio = handleNAN((float)local.getSentFps()/(float)remote.getRecFPS());
		final float rfpsRatio = handleNAN((float)remote.getSentFps()/(float)local.getRecFPS());		
		
		// The first update that finds all four stored ratios non-zero overwrites them with this
		// report's raw ratios and ends warm-up. Every other update, including earlier warm-up
		// ones, smooths.
		if(_isWarmingUp && localToRemoteDatarate != 0 && remoteToLocalDatarate != 0 && localToRemoteFps != 0 && remoteToLocalFps != 0){
			_isWarmingUp = false;
			localToRemoteDatarate = handleNAN((float)local.getSentDataRate()/(float)remote.getRecDataRate());
			remoteToLocalDatarate = handleNAN((float)remote.getSentDataRate()/(float)local.getRecDataRate());
			localToRemoteFps = handleNAN((float)local.getSentFps()/(float)remote.getRecFPS());
			remoteToLocalFps = handleNAN((float)remote.getSentFps()/(float)local.getRecFPS());
		}
		else {
			localToRemoteFps = updateValue(localToRemoteFps, lfpsRatio, smoothFactor);
			remoteToLocalFps = updateValue(remoteToLocalFps, rfpsRatio, smoothFactor);
			localToRemoteDatarate = updateValue(localToRemoteDatarate, ldrRatio, smoothFactor);
			remoteToLocalDatarate = updateValue(remoteToLocalDatarate, rdrRatio, smoothFactor);						
		}
		
		
		return this;
		
	}
	
	private void handleWarmUp() {
		if(!_isWarmingUp){
			return;
		}						
	}
	

    // NaN and infinite ratios count as 0; the result is capped at 1
    private float handleNAN(final float f) {
    	final boolean isNAN = (f != f);
        return Math.min(isNAN || (f == f && ((f - f) != 0)) ? 0.0f : f, 1);
    }	
	
	private static float updateValue(float oldValue, float newValue, final float smoothFactor){
		// For example, factor 0.92, old 1.0 and new 0.5 give 0.92 + 0.04 = 0.96.
		return (smoothFactor * oldValue) + ((1.0f - smoothFactor) * newValue);
	}

}
