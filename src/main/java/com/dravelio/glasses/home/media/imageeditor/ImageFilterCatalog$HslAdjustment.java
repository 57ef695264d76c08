/*
 * Hue in degrees, read from hue_deg, plus saturation and luminance for one entry of a preset's hsl
 * map.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$HslAdjustment
{
	@SerializedName("hue_deg")
	float hueDegrees;
	
	float saturation;
	float luminance;

	public ImageFilterCatalog$HslAdjustment()
	{
	}
}
