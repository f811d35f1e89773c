/*
 * A recording thread that sizes an H.264 encoder to the view, rounded down to multiples of 16. It
 * feeds the encoder with snapshots of the view. Each loop pass does the following: it queues one
 * frame, or an end-of-stream marker once stopped, drains all ready output into an MP4 muxer, then
 * sleeps about 100 ms. The muxer only starts when the encoder reports its output format, and it is
 * stopped only if that happened. The codec and muxer are released on every exit path.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records what a view shows into an H.264 MP4 file (folder/filename): the view is drawn into a
 * bitmap on the UI thread about 10 times a second, converted to YUV and encoded. Runs until
 * stopRecoder().
 */
public class VideoRecoder extends Thread {

	private static final int FPS = 10;
	private static final int BITRATE = 1000000;
	private static final long TIMEOUT_US = 10000;

	private final Activity _activity;
	private final View _view;
	private final File _file;
	private volatile boolean _running = true;

	public VideoRecoder(Activity activity, View view, String folder, String filename) {
		_activity = activity;
		_view = view;
		_file = new File(folder, filename);
	}

	/**
	 * Returns after the thread ends or after 2 s, whichever comes first. If the wait is
	 * interrupted, the interrupt flag is restored.
	 */
	public void stopRecoder() {
		_running = false;
		try {
			join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		// Rounds down to a multiple of 16, for example 1080 becomes 1072 and 721 becomes 720. A
		// view narrower or shorter than 16 pixels gives 0 and is not recorded.
		final int width = _view.getWidth() & ~15;
		final int height = _view.getHeight() & ~15;
		if (width <= 0 || height <= 0) {
			Ln.w("fc_video", "VideoRecoder.run() - view has no size");
			return;
		}
		MediaCodec codec = null;
		MediaMuxer muxer = null;
		try {
			final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			// Semi-planar 4:2:0 input, with a full Y plane followed by interleaved U/V pairs, is
			// the layout toNV12 writes.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
			// One key frame per second.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec = MediaCodec.createEncoderByType("video/avc");
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			muxer = new MediaMuxer(_file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final int[] argb = new int[width * height];
			// 4:2:0 needs 1.5 bytes per pixel, for example 320x240 gives 76800 Y bytes plus 38400
			// chroma bytes, 115200 in all.
			final byte[] yuv = new byte[width * height * 3 / 2];
			final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			final long start = System.nanoTime();
			int track = -1;
			boolean eos = false;
			while (!eos) {
				final int in = codec.dequeueInputBuffer(TIMEOUT_US);
				if (in >= 0) {
					// Presentation time in microseconds since recording began, taken when the
					// input buffer becomes free.
					final long pts = (System.nanoTime() - start) / 1000;
					// After stopRecoder, the next free input buffer carries an empty end-of-stream
					// marker instead of a frame. The loop then runs until that marker comes out of
					// the encoder.
					if (!_running) {
						codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					} else {
						drawView(bitmap);
						bitmap.getPixels(argb, 0, width, 0, 0, width, height);
						toNV12(argb, yuv, width, height);
						final ByteBuffer buf = codec.getInputBuffers()[in];
						buf.clear();
						buf.put(yuv);
						codec.queueInputBuffer(in, 0, yuv.length, pts, 0);
					}
				}
				int out;
				// Drains every output buffer that is ready, then lets the outer loop queue the
				// next frame.
				while ((out = codec.dequeueOutputBuffer(info, TIMEOUT_US)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						// The track can only be added once the encoder's output format is known.
						// Until then, track stays -1 and no samples are written.
						track = muxer.addTrack(codec.getOutputFormat());
						muxer.start();
					} else if (out >= 0) {
						// Codec config buffers are skipped because the muxer already takes that
						// data from the output format.
						if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
							final ByteBuffer data = codec.getOutputBuffers()[out];
							data.position(info.offset);
							data.limit(info.offset + info.size);
							muxer.writeSampleData(track, data, info);
						}
						codec.releaseOutputBuffer(out, false);
						// The loop ends only when the end-of-stream marker comes back out. Until
						// then, input and draining continue.
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							eos = true;
							break;
						}
					}
				}
				// The pause is skipped once stopped so that the end of the stream is reached
				// quickly. While running, drawing time adds to the 100 ms, so the real rate stays
				// below 10 frames per second.
				if (_running) {
					Thread.sleep(1000 / FPS);
				}
			}
			// A muxer that never started must not be stopped. The file then stays without a track.
			if (track >= 0) {
				muxer.stop();
			}
		} catch (Exception e) {
			Ln.e("fc_video", "VideoRecoder.run() - %s", e);
		} finally {
			if (codec != null) {
				codec.release();
			}
			if (muxer != null) {
				muxer.release();
			}
		}
	}

	/**
	 * Draws the view into the bitmap on the UI thread, as views must be drawn there. The recording
	 * thread blocks until drawing finishes or 1 s passes; on timeout, the bitmap holds whatever
	 * was drawn so far.
	 */
	private void drawView(final Bitmap bitmap) throws InterruptedException {
		final Object done = new Object();
		// The lock is held before the runnable is posted. The runnable must take the same lock to
		// notify, so it cannot notify before wait has released the lock, and the wakeup cannot be
		// lost.
		synchronized (done) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_view.draw(new Canvas(bitmap));
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			done.wait(1000);
		}
	}

	/**
	 * Converts ARGB pixels to NV12 with the integer BT.601 limited-range formulas. Every pixel
	 * gets a Y value. For each 2x2 block, the top-left pixel alone gives one U and one V byte,
	 * appended after the Y plane. Example: white (255,255,255) gives Y 235, U 128 and V 128.
	 */
	private static void toNV12(int[] argb, byte[] yuv, int width, int height) {
		int uv = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				final int c = argb[j * width + i];
				final int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((j & 1) == 0 && (i & 1) == 0) {
					yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
	}
}
