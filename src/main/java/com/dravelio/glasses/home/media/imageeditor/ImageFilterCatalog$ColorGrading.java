/*
 * Holds a balance value and one GradeZone each for shadows, midtones and highlights.
 */
package com.dravelio.glasses.home.media.imageeditor;

final class ImageFilterCatalog$ColorGrading
{
	float balance;
	
	ImageFilterCatalog$GradeZone shadow;
	ImageFilterCatalog$GradeZone midtone;
	ImageFilterCatalog$GradeZone highlight;

	public ImageFilterCatalog$ColorGrading()
	{
	}
}
