package com.belmevia.sdk.lib.codec;

/**
 * Base of the codecs with their own frame size (e.g. 30 ms G.723.1 frames).
 */
public abstract class FrameCodec implements Codec {
}
