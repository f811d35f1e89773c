package com.belmevia.sdk.lib.codec;

/**
 * Base of the codecs that code one 20 ms frame per RTP payload.
 */
public abstract class CodecBase implements Codec {
}
