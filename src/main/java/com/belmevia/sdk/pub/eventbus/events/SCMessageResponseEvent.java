/*
 * Carries an int status code together with the _mid and _to strings, marked as coming from the
 * source SIP instead of the default APP. All three fields are set by the constructor and can be
 * changed through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCMessageResponseEvent extends SCBaseEvent {

    private int _statusCode;
    private String _mid;
    private String _to;

    public SCMessageResponseEvent(int statusCode, String mid, String to){
        // Passing SIP here replaces the APP source that the no-argument base constructor would
        // have set.
        super(SCEventSource.SIP);
        this._statusCode = statusCode;
        this._mid = mid;
        this._to = to;
    }

    public String getTo() {
        return _to;
    }

    public void setTo(String to) {
        this._to = to;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(int statusCode) {
        this._statusCode = statusCode;
    }

    public String getMid() {
        return _mid;
    }

    public void setMid(String mid) {
        this._mid = mid;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCMessageResponseEvent{");
        sb.append("_statusCode=").append(_statusCode);
        sb.append(", _mid='").append(_mid).append('\'');
        sb.append(", _to='").append(_to).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
