package com.dravelio.glasses.home.media.imageeditor;

/**
 * Base adjustments reached through Preset.base. Unset fields stay 0 or null.
 */
final class ImageFilterCatalog$Base
{
	@n6.b_2("exposure_gain")
	float exposureGain;
	
	@n6.b_2("contrast_alpha")
	float contrastAlpha;
	
	float blacks;
	
	float whites;
	
	float shadows;
	float highlights;
	float clarity;
	float dehaze;
	float vibrance;
	
	@n6.b_2("saturation_scale")
	float saturationScale;
	
	@n6.b_2("sky_protect")
	float skyProtect;
	
	@n6.b_2("skin_protect")
	float skinProtect;
	
	@n6.b_2("bgr_shift_8bit")
	int[] bgrShift8Bit;

	public ImageFilterCatalog$Base()
	{
	}
}
