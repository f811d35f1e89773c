/*
 * Three negative integer error codes, kept as static int fields.
 */
package com.belmevia.sdk.pub.common;

public class SCAudioRecordingError {
    public static int SIPHANDLER_NOT_INITIALIZED = -100;
    public static int NATIVE_CONTEXT_UNAVAILABLE = -101;
    public static int INVALID_FILE = -102;
}
