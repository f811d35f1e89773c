/*
 * Reports that an Activity reached one of six lifecycle states, from Created to Destroyed, always
 * with the source APP. The activity and state are stored as given and can be replaced through
 * setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.app.Activity;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCLifecycleEvent extends SCBaseEvent{

    public enum State{
        Created,
        Started,
        Resumed,
        Paused,
        Stopped,
        Destroyed;
    }

    /**
     * A strong reference: the Activity stays reachable for as long as this event object does.
     */
    private Activity _activity;
    private State _state;

    public SCLifecycleEvent(Activity activity, State state) {
        super(SCEventSource.APP);
        this._activity = activity;
        this._state = state;
    }

    public Activity getActivity() {
        return _activity;
    }

    public void setActivity(Activity activity) {
        this._activity = activity;
    }

    public State getState() {
        return _state;
    }

    public void setState(State state) {
        this._state = state;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCLifecycleEvent{");
        sb.append("_activity=").append(_activity);
        sb.append(", _state=").append(_state);
        sb.append('}');
        return sb.toString();
    }
}
