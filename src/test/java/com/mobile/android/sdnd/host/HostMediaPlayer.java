package com.mobile.android.sdnd.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's media player: every sound the app plays is there (300 ms long), from the start of
 * the process on, as on a device (the player Robolectric gives knows none). Registered for every
 * test in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	@Override
	public void doSetDataSource(DataSource source) {
		if (getMediaInfo(source) == null) {
			addMediaInfo(source, new MediaInfo(300, 0));
		}
		super.doSetDataSource(source);
	}
}
