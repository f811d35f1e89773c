/*
 * Pairs an Activity with a flag that says whether the app is visible. Both are set by the
 * constructor, can be replaced later through setters, and are printed by toString.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.app.Activity;

public class SCAppVisibilityEvent extends SCBaseEvent{
    private boolean _isVisible;
    private Activity _activitiy;

    /**
     * The implicit call to the no-argument SCBaseEvent constructor gives this event the source
     * APP.
     */
    public SCAppVisibilityEvent(Activity activity, boolean isVisible){
        _isVisible = isVisible;
        _activitiy = activity;
    }

    public Activity getActivitiy() {
        return _activitiy;
    }

    public void setActivitiy(Activity activitiy) {
        this._activitiy = activitiy;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this._isVisible = isVisible;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCAppVisibilityEvent{");
        sb.append("_isVisible=").append(_isVisible);
        sb.append(", _activitiy=").append(_activitiy);
        sb.append('}');
        return sb.toString();
    }
}
