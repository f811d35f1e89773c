/*
 * Pairs a username and a password in public fields. isValid holds only when neither one is empty.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public class SCCredentials {
    public String username;
    public String password;

    /**
     * Leaves both fields null, so isValid stays false until both are set.
     */
    public SCCredentials() {
	}

    public SCCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public boolean isValid() {
        return !StringExtra2.isAnyEmpty(this.username, this.password);
    }

    @Override
    public String toString() {
        return "SCCredentials [username=" + username + ", password="
                + password + "]";
    }
}
