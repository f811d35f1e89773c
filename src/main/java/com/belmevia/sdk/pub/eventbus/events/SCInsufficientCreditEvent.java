/*
 * Carries the credit required alongside the credit available, both as SCCredit values, with the
 * source set explicitly to APP. Either value can be replaced through its setter after
 * construction, and toString prints the pair.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCredit;

public class SCInsufficientCreditEvent extends SCBaseEvent{

    private SCCredit _required;
    private SCCredit _available;

    /**
     * Neither argument is checked, so either may be null, and toString then prints null for it.
     */
    public SCInsufficientCreditEvent(SCCredit required, SCCredit available) {
        super(SCEventSource.APP);
        this._required = required;
        this._available = available;
    }

    public SCCredit getRequired() {
        return _required;
    }

    public void setRequired(SCCredit required) {
        this._required = required;
    }

    public SCCredit getAvailable() {
        return _available;
    }

    public void setAvailable(SCCredit available) {
        this._available = available;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SCInsufficientCreditEvent{");
        sb.append("_required=").append(_required);
        sb.append(", _available=").append(_available);
        sb.append('}');
        return sb.toString();
    }
}
