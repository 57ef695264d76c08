/*
 * Hue in degrees, read from hue_deg, and saturation for one grading zone.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.google.gson.annotations.SerializedName;

final class ImageFilterCatalog$GradeZone
{
	@SerializedName("hue_deg")
	float hueDegrees;
	
	float saturation;

	public ImageFilterCatalog$GradeZone()
	{
	}
}
