package com.mobile.android.sdnd.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone: a recording that starts writes its output file, as on a device (the
 * recorder Robolectric gives writes none). Registered for every test in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class HostRecorder extends ShadowMediaRecorder {
	@Implementation
	@Override
	protected void start() {
		super.start();
		if (getOutputPath() != null) {
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[4096]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
