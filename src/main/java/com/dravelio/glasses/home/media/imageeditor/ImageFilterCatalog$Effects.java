/*
 * Finishing effects of a preset, with snake_case JSON keys mapped by SerializedName and grain
 * settings in a nested object.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$Effects
{
	float vignette;
	float fade;
	float texture;
	
	@SerializedName("bloom_strength")
	float bloomStrength;
	
	@SerializedName("bloom_threshold_8bit")
	int bloomThreshold8Bit;
	
	@SerializedName("sharpen_amount")
	float sharpenAmount;
	
	@SerializedName("denoise_h")
	float denoiseH;
	
	ImageFilterCatalog$Grain grain;

	public ImageFilterCatalog$Effects()
	{
	}
}
