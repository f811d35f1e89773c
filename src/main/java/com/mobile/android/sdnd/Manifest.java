package com.mobile.android.sdnd;

/**
 * Used when registering the receivers so only holders can deliver.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive GCM messages.
         */
        public static final String C2D_MESSAGE="com.mobile.android.sdnd.permission.C2D_MESSAGE";
    }
}
