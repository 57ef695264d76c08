package com.dravelio.glasses.home.media.imageeditor;

/**
 * One zone of ColorGrading; unset values stay 0.
 */
final class ImageFilterCatalog$GradeZone
{
	@n6.b_2("hue_deg")
	float hueDegrees;
	
	float saturation;

	public ImageFilterCatalog$GradeZone()
	{
	}
}
