package com.belmevia.lib.video;

/**
 * A received video stream, named when a decoded frame is asked for (VideoHandler.getDecodedVideoFrame).
 */
public class VStream {
}
