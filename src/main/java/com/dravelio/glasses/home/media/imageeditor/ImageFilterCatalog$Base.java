/*
 * Base tonal and color parameters of a filter preset; Gson's SerializedName maps the snake_case
 * JSON keys, and unannotated fields use their own names.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$Base
{
	@SerializedName("exposure_gain")
	float exposureGain;
	
	@SerializedName("contrast_alpha")
	float contrastAlpha;
	
	float blacks;
	
	float whites;
	
	float shadows;
	float highlights;
	float clarity;
	float dehaze;
	float vibrance;
	
	@SerializedName("saturation_scale")
	float saturationScale;
	
	@SerializedName("sky_protect")
	float skyProtect;
	
	@SerializedName("skin_protect")
	float skinProtect;
	
	@SerializedName("bgr_shift_8bit")
	int[] bgrShift8Bit;

	public ImageFilterCatalog$Base()
	{
	}
}
