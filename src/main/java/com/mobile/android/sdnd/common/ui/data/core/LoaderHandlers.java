/*
 * Holds one shared integer identifier, CHATHISTORY, set to -10.
 */
package com.mobile.android.sdnd.common.ui.data.core;

public class LoaderHandlers {
    public static final int CHATHISTORY = -10;
}
