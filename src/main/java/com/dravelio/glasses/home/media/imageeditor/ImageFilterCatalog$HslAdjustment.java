package com.dravelio.glasses.home.media.imageeditor;

/**
 * Stored per String key in Preset.hsl; unset values stay 0.
 */
final class ImageFilterCatalog$HslAdjustment
{
	@n6.b_2("hue_deg")
	float hueDegrees;
	
	float saturation;
	float luminance;

	public ImageFilterCatalog$HslAdjustment()
	{
	}
}
