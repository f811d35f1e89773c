/*
 * Wraps a text update for a TextView as a Runnable, to be handed to a thread or handler that runs
 * it later.
 */
package com.belmevia.sdk.lib.ui;

import android.widget.TextView;

public class SetTextRunnable implements Runnable {

    public SetTextRunnable(TextView textView, String text){
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        // A null view is skipped instead of throwing.
        if(this.textView != null) this.textView.setText(this.text);
    }

    private final TextView textView;
    private final String text;
}
