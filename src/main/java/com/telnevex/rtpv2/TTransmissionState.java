/*
 * Three transmission states, whose ordinals follow the order idle, active, ending.
 */
package com.telnevex.rtpv2;

public enum TTransmissionState {
	TS_IDLE,
	TS_ACTIVE,
	TS_ENDING
}
