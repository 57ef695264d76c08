/*
 * Tone curve points as x and y integer arrays read from x_8bit and y_8bit.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$ToneCurve
{
	@SerializedName("x_8bit")
	int[] x8Bit;
	
	@SerializedName("y_8bit")
	int[] y8Bit;

	public ImageFilterCatalog$ToneCurve()
	{
	}
}
