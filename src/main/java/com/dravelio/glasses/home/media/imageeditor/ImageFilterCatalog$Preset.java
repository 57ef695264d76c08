package com.dravelio.glasses.home.media.imageeditor;

import java.util.Map;

/**
 * No constructor is declared, so nested objects stay null until assigned.
 */
public final class ImageFilterCatalog$Preset
{
	String id;
	String name;
	String category;
	
	@n6.b_2("default_mix")
	float defaultMix;
	
	ImageFilterCatalog$Base base;
	Map<String, ImageFilterCatalog$HslAdjustment> hsl;
	
	@n6.b_2("color_grading")
	ImageFilterCatalog$ColorGrading colorGrading;
	
	@n6.b_2("tone_curve")
	ImageFilterCatalog$ToneCurve toneCurve;
	ImageFilterCatalog$Effects effects;
	int labelRes;
}
