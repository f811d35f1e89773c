package com.telnevex.sip.audio.streams;

import java.io.InputStream;

/**
 * Endless stream of zero bytes (silent PCM).
 */
public class SilenceInputStream extends InputStream {

	public SilenceInputStream() {
	}

	@Override
	public int read() {
		return 0;
	}
}
