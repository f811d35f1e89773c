/*
 * Creates GPUImage filters from type numbers 0 to 28 and names them for display. The order of
 * NAMES and the cases of createFilter form one table: type n builds the filter whose name is
 * NAMES[n], so adding or moving a filter means changing both in step. createFilterList walks the
 * requested types, skips any number createFilter does not know, and labels each new filter with
 * its NAMES entry, which is the text the filter list adapter shows.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageWhiteBalanceFilter;

/**
 * Builds the named filters offered by the video recorder's filter dialog; type numbers index
 * NAMES.
 */
public class SCGPUImageFilterFactory {
	/**
	 * Display names, 29 entries, one per case in createFilter; the array index and the case number
	 * must agree.
	 */
	private static final String[] NAMES = {"Normal", "Contrast", "Brightness", "Gamma", "Sepia", "Sharpness", "Sobel Edge",
		"Emboss", "Hue", "Posterize", "Pixelation", "Saturation", "Exposure", "Highlight/Shadow", "Monochrome", "Opacity",
		"RGB", "White Balance", "Vignette", "Gaussian Blur", "Crosshatch", "Bulge Distortion", "Glass Sphere", "Haze",
		"Sphere Refraction", "Swirl", "Color Balance", "Levels", "Bilateral"};

	/**
	 * Every type number from 0 to NAMES.length - 1 in order, filled once when the class loads, for
	 * callers that want the whole set of filters.
	 */
	public static final int[] ALL_TYPES;
	static {
		ALL_TYPES = new int[NAMES.length];
		for(int i = 0; i < NAMES.length; ++i) {
			ALL_TYPES[i] = i;
		}
	}

	/**
	 * Builds a fresh filter for each entry of types, in order, so duplicate numbers give separate
	 * instances. For example, {1, 99, 1} yields two contrast filters, both named Contrast, and
	 * drops 99. An empty array gives an empty list.
	 */
	public List<GPUImageFilter> createFilterList(Context context, int[] types) {
		List<GPUImageFilter> result = new ArrayList<GPUImageFilter>();
		for(int type : types) {
			GPUImageFilter filter = createFilter(type);
			// Null marks an unknown type, and checking it before indexing NAMES keeps numbers such
			// as -1 or 29 from throwing an index exception.
			if(filter != null) {
				filter.setName(NAMES[type]);
				result.add(filter);
			}
		}
		return result;
	}

	/**
	 * Returns a new filter on every call, or null for any number outside 0 to 28.
	 */
	public GPUImageFilter createFilter(int type) {
		switch(type) {
		case 0: return new GPUImageFilter();
		case 1: return new GPUImageContrastFilter();
		case 2: return new GPUImageBrightnessFilter();
		case 3: return new GPUImageGammaFilter();
		case 4: return new GPUImageSepiaFilter();
		case 5: return new GPUImageSharpenFilter();
		// Sobel edge detection comes from the gpuimage package itself, not from the filters
		// package like the other cases.
		case 6: return new GPUImageSobelEdgeDetection();
		case 7: return new GPUImageEmbossFilter();
		case 8: return new GPUImageHueFilter();
		case 9: return new GPUImagePosterizeFilter();
		case 10: return new GPUImagePixelationFilter();
		case 11: return new GPUImageSaturationFilter();
		case 12: return new GPUImageExposureFilter();
		case 13: return new GPUImageHighlightShadowFilter();
		case 14: return new GPUImageMonochromeFilter();
		case 15: return new GPUImageOpacityFilter();
		case 16: return new GPUImageRGBFilter();
		case 17: return new GPUImageWhiteBalanceFilter();
		case 18: return new GPUImageVignetteFilter();
		case 19: return new GPUImageGaussianBlurFilter();
		case 20: return new GPUImageCrosshatchFilter();
		case 21: return new GPUImageBulgeDistortionFilter();
		case 22: return new GPUImageGlassSphereFilter();
		case 23: return new GPUImageHazeFilter();
		case 24: return new GPUImageSphereRefractionFilter();
		case 25: return new GPUImageSwirlFilter();
		case 26: return new GPUImageColorBalanceFilter();
		case 27: return new GPUImageLevelsFilter();
		case 28: return new GPUImageBilateralFilter();
		default: return null;
		}
	}
}
