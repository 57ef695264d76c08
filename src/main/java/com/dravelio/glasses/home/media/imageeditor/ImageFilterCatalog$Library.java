/*
 * Top-level holder for a list of presets; its constructor is private.
 */
package com.dravelio.glasses.home.media.imageeditor;

import java.util.List;

final class ImageFilterCatalog$Library
{
	List<ImageFilterCatalog$Preset> presets;

	private ImageFilterCatalog$Library()
	{
	}
}
