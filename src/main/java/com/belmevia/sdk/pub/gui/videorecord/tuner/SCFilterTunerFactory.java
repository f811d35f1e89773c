/*
 * Picks the tuner that matches a GPUImage filter's concrete type, so a caller holding a plain
 * GPUImageFilter can get an object whose adjust method works on that filter's settings. create
 * walks a chain of instanceof tests and builds the matching tuner around the filter it was given.
 * Filter types the chain does not list produce null instead of a tuner.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.filters.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageDissolveBlendFilter;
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
 * Holds no fields, so one instance can serve any number of create calls.
 */
public class SCFilterTunerFactory {
	/**
	 * Each call constructs a new tuner, so calling twice with the same filter gives two distinct
	 * tuner objects built around that one filter.
	 */
	public SCFilterTuner<?> create(GPUImageFilter filter){
		// Tests run from top to bottom and the first instanceof match wins, so a filter whose
		// class extends another listed class gets whichever branch comes first. When adding a type
		// that subclasses one already listed, put its branch above the parent's branch, or it will
		// receive the parent's tuner.
		if(filter instanceof GPUImageSharpenFilter){
			// The cast cannot fail because it directly follows the matching instanceof test, and
			// the same holds for every branch below.
			return new SharpnessTuner((GPUImageSharpenFilter)filter);
		}else if(filter instanceof GPUImageSepiaFilter){
			return new SepiaTuner((GPUImageSepiaFilter)filter);
		}else if(filter instanceof GPUImageContrastFilter){
			return new ContrastTuner((GPUImageContrastFilter)filter);
		}else if(filter instanceof GPUImageGammaFilter){
			return new GammaTuner((GPUImageGammaFilter)filter);
		}else if(filter instanceof GPUImageBrightnessFilter){
			return new BrightnessTuner((GPUImageBrightnessFilter)filter);
		}else if(filter instanceof GPUImageSobelEdgeDetection){
	        // Sobel and emboss are tested before the generic 3x3 texture-sampling branch, so if
	        // either class extends that one it still gets its own tuner. This Sobel class is
	        // imported from the gpuimage package itself, not its filters subpackage.
	        return new SobelTuner((GPUImageSobelEdgeDetection)filter);
		}else if(filter instanceof GPUImageEmbossFilter){
	        return new EmbossTuner((GPUImageEmbossFilter)filter);
		}else if(filter instanceof GPUImage3x3TextureSamplingFilter){
	        // Receives any 3x3 texture-sampling filter that no earlier branch matched, so this
	        // branch is the fallback for that family of filters.
	        return new GPU3x3TextureTuner((GPUImage3x3TextureSamplingFilter)filter);
		}else if(filter instanceof GPUImageHueFilter){
			return new HueTuner((GPUImageHueFilter)filter);
		}else if(filter instanceof GPUImagePosterizeFilter){
			return new PosterizeTuner((GPUImagePosterizeFilter)filter);
		}else if(filter instanceof GPUImagePixelationFilter){
			return new PixelationTuner((GPUImagePixelationFilter)filter);
		}else if(filter instanceof GPUImageSaturationFilter){
			return new SaturationTuner((GPUImageSaturationFilter)filter);
		}else  if(filter instanceof GPUImageExposureFilter){
			return new ExposureTuner((GPUImageExposureFilter)filter);
		}else if(filter instanceof GPUImageHighlightShadowFilter){
			return new HighlightShadowTuner((GPUImageHighlightShadowFilter)filter);
		}else if(filter instanceof GPUImageMonochromeFilter){
			return new MonochromeTuner((GPUImageMonochromeFilter)filter);
		}else if(filter instanceof GPUImageOpacityFilter){
			return new OpacityTuner((GPUImageOpacityFilter)filter);
		}else if(filter instanceof GPUImageRGBFilter){
			return new RGBTuner((GPUImageRGBFilter)filter);
		}else if(filter instanceof GPUImageWhiteBalanceFilter){
			return new WhiteBalanceTuner((GPUImageWhiteBalanceFilter)filter);
		}else if(filter instanceof GPUImageVignetteFilter){
			return new VignetteTuner((GPUImageVignetteFilter)filter);
		}else if(filter instanceof GPUImageDissolveBlendFilter){
			return new DissolveBlendTuner((GPUImageDissolveBlendFilter)filter);	
		}else if(filter instanceof GPUImageGaussianBlurFilter){
			return new GaussianBlurTuner((GPUImageGaussianBlurFilter)filter);
		}else if(filter instanceof GPUImageCrosshatchFilter){
			return new CrosshatchBlurTuner((GPUImageCrosshatchFilter)filter);
		}else if(filter instanceof GPUImageBulgeDistortionFilter){
			return new BulgeDistortionTuner((GPUImageBulgeDistortionFilter)filter);
		}else if(filter instanceof GPUImageGlassSphereFilter){
			return new GlassSphereTuner((GPUImageGlassSphereFilter)filter);
		}else if(filter instanceof GPUImageHazeFilter){
			return new HazeTuner((GPUImageHazeFilter)filter);
		}else if(filter instanceof GPUImageSphereRefractionFilter){
			return new SphereRefractionTuner((GPUImageSphereRefractionFilter)filter);
		}else if(filter instanceof GPUImageSwirlFilter){
			return new SwirlTuner((GPUImageSwirlFilter)filter);
	    }else if(filter instanceof GPUImageColorBalanceFilter){
	    	return new ColorBalanceTuner((GPUImageColorBalanceFilter)filter);
		}else if(filter instanceof GPUImageLevelsFilter){
			// Levels filters always get LevelsMinMidTuner, and no other tuner is offered here for
			// that type.
			return new LevelsMinMidTuner((GPUImageLevelsFilter)filter);
		}else if(filter instanceof GPUImageBilateralFilter){
			return new BilateralTuner((GPUImageBilateralFilter)filter);
		}
		// Reached for any filter type not listed and also for a null argument, since instanceof is
		// false for null. Callers must check the result before calling adjust.
		return null;
	}
}
