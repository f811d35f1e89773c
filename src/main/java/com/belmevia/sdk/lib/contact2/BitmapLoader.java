/*
 * Decodes bitmaps from files, resources and streams, scales them, box-blurs them and compresses
 * them to bytes. The file and stream loaders catch every Throwable, including running out of
 * memory, log it and return null, so callers must check for null. Resource loading does not catch.
 * All scaling goes through resize, which can return its input unchanged.
 */
package com.belmevia.sdk.lib.contact2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;

/**
 * Loads, scales and encodes bitmaps.
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Throwable e) {
			Ln.e("fc_error", e, "BitmapLoader.loadBitmap() - %s", path);
			return null;
		}
	}

	/**
	 * Loads a resource at the given size: fitCenter keeps the aspect ratio inside the size,
	 * otherwise the bitmap is stretched to it.
	 */
	public static Bitmap loadBitmap(Context context, int resId, int width, int height, boolean fitCenter) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp == null) {
			return null;
		}
		if (fitCenter) {
			// The smaller ratio keeps the whole image inside the box; for example, a 200x100
			// resource into 50x50 gives scale 0.25 and 50x25. Max(1, …) stops a dimension from
			// rounding to 0.
			float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
			width = Math.max(1, Math.round(bmp.getWidth() * scale));
			height = Math.max(1, Math.round(bmp.getHeight() * scale));
		}
		return resize(bmp, width, height);
	}

	/**
	 * Decodes a file subsampled so that it is not much larger than width x height.
	 */
	public static Bitmap loadScaled(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode fills only outWidth and outHeight without allocating pixels, so the
			// subsample is chosen before any memory is spent.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			Ln.e("fc_error", e, "BitmapLoader.loadScaled() - %s", path);
			return null;
		}
	}

	/**
	 * Decodes a stream and scales the result to fit width x height.
	 */
	public static Bitmap loadScaled(InputStream in, int width, int height) {
		try {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			if (bmp == null) {
				return null;
			}
			// Capping at 1 means small images are never enlarged; for example, 400x300 into
			// 100x100 gives scale 0.25 and 100x75, while 80x60 stays 80x60.
			float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
			return resize(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)));
		} catch (Throwable e) {
			Ln.e("fc_error", e, "BitmapLoader.loadScaled() - stream");
			return null;
		}
	}

	public static Bitmap loadScaledBitmap(String path, int width, int height) {
		return loadScaled(path, width, height);
	}

	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		return loadScaled(path, width, height);
	}

	/**
	 * Loads a local file (a path or a file:// uri); anything else gives null.
	 */
	public static Bitmap loadFromFile(String uri) {
		if (uri == null) {
			return null;
		}
		String path = uri.startsWith("file://") ? uri.substring(7) : uri;
		return new File(path).isFile() ? loadBitmap(path) : null;
	}

	public static Bitmap resize(Bitmap bmp, int width, int height) {
		// Returns the same object, not a copy, when it is null or already the requested size, so
		// recycling the source would also recycle the result.
		if (bmp == null || (bmp.getWidth() == width && bmp.getHeight() == height)) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/**
	 * Box blur of the given radius, on a copy of the bitmap.
	 */
	public static Bitmap blur(Bitmap bmp, int radius) {
		if (bmp == null || radius < 1) {
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] src = new int[w * h];
		int[] tmp = new int[w * h];
		bmp.getPixels(src, 0, w, 0, 0, w, h);
		// Two separable passes: rows go from src into tmp, then columns go from tmp back into src,
		// so src ends up blurred and the input bitmap is left untouched.
		boxPass(src, tmp, w, h, radius, true);
		boxPass(tmp, src, w, h, radius, false);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(src, 0, w, 0, 0, w, h);
		return out;
	}

	private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so edge pixels average fewer samples; with r
				// 2, pixel 0 averages pixels 0..2 (n 3) instead of 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = horizontal ? in[l * w + k] : in[k * w + l];
					// The unsigned shift keeps alpha in 0..255; a signed shift would give negative
					// values for opaque pixels.
					a += p >>> 24;
					red += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					n++;
				}
				out[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	public static byte[] toByteArray(Bitmap bmp) {
		return compress(bmp, Bitmap.CompressFormat.PNG, 100);
	}

	public static byte[] toJpegBytes(Bitmap bmp) {
		return compress(bmp, Bitmap.CompressFormat.JPEG, 85);
	}

	private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, quality, out);
		return out.toByteArray();
	}

	private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
		int size = 1;
		// Doubles while the halved size still covers the target in both directions. For example,
		// 2000x1500 to 400x300 reaches 4 (500x375) and stops before 8 (250x187), so the decoded
		// image is never smaller than requested.
		while (srcWidth / (size * 2) >= width && srcHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}
}
