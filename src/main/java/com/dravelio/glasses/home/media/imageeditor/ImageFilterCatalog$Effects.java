package com.dravelio.glasses.home.media.imageeditor;

/**
 * Unset numbers stay 0, and grain stays null.
 */
final class ImageFilterCatalog$Effects
{
	float vignette;
	float fade;
	float texture;
	
	@n6.b_2("bloom_strength")
	float bloomStrength;
	
	@n6.b_2("bloom_threshold_8bit")
	int bloomThreshold8Bit;
	
	@n6.b_2("sharpen_amount")
	float sharpenAmount;
	
	@n6.b_2("denoise_h")
	float denoiseH;
	
	ImageFilterCatalog$Grain grain;

	public ImageFilterCatalog$Effects()
	{
	}
}
