package com.telnevex.lib.mixer;

public class AudioHandler {
    // the shared handler instance, created lazily
    protected static AudioHandler currentHandler = null;

    /**
     * This method provides a static way to access the current AudioHandler.
     */
    public static AudioHandler getCurrentHandler() {
        if (currentHandler == null) {
            currentHandler = new AudioHandler();
        }
        return currentHandler;
    }

    public static void main (String[] args) {
    }
}
