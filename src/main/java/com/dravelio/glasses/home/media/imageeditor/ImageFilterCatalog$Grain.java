package com.dravelio.glasses.home.media.imageeditor;

/**
 * Nested in Effects.grain; unset values stay 0.
 */
final class ImageFilterCatalog$Grain
{
	@n6.b_2("sigma_8bit")
	float sigma8Bit;
	float size;
	float roughness;

	public ImageFilterCatalog$Grain()
	{
	}
}
