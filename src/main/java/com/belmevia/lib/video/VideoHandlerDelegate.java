package com.belmevia.lib.video;

/**
 * Delegate handed to a VideoHandler (setDelegate).
 */
public interface VideoHandlerDelegate {
}
