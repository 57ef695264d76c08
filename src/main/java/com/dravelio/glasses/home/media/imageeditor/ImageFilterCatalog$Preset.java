/*
 * One filter preset: identity, category name and default mix read from default_mix, plus nested
 * base, per-key HSL map, color grading, tone curve and effects. labelRes carries no JSON
 * annotation.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class ImageFilterCatalog$Preset
{
	String id;
	String name;
	String category;
	
	@SerializedName("default_mix")
	float defaultMix;
	
	ImageFilterCatalog$Base base;
	Map<String, ImageFilterCatalog$HslAdjustment> hsl;
	
	@SerializedName("color_grading")
	ImageFilterCatalog$ColorGrading colorGrading;
	
	@SerializedName("tone_curve")
	ImageFilterCatalog$ToneCurve toneCurve;
	ImageFilterCatalog$Effects effects;
	int labelRes;
}
