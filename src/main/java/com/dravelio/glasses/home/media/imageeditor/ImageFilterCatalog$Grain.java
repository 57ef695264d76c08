/*
 * Grain settings read from sigma_8bit, size and roughness keys.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$Grain
{
	@SerializedName("sigma_8bit")
	float sigma8Bit;
	float size;
	float roughness;

	public ImageFilterCatalog$Grain()
	{
	}
}
