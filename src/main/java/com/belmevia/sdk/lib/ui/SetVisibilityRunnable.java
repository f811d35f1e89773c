/*
 * Wraps a visibility change for a View as a Runnable to run later; the stored value goes straight
 * to setVisibility, and a null view is ignored.
 */
package com.belmevia.sdk.lib.ui;

import android.view.View;

public class SetVisibilityRunnable implements Runnable {
    public SetVisibilityRunnable(View v, int vis) {
        this.view = v;
        this.visibility = vis;
    }

    @Override
    public void run() {
        if(view != null)
            view.setVisibility(visibility);
    }

    private final View view;
    private final int visibility;

}
