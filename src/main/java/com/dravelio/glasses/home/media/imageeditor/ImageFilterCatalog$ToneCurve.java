package com.dravelio.glasses.home.media.imageeditor;

/**
 * Holds the x8Bit and y8Bit int arrays; both stay null until set.
 */
final class ImageFilterCatalog$ToneCurve
{
	@n6.b_2("x_8bit")
	int[] x8Bit;
	
	@n6.b_2("y_8bit")
	int[] y8Bit;

	public ImageFilterCatalog$ToneCurve()
	{
	}
}
