/*
 * Named group of filter presets with a string resource label; the static getPresets hands out the
 * live mutable list, while getUnmodifiablePresets gives a read-only view. The public constructor
 * ignores its third argument.
 */
package com.dravelio.glasses.home.media.imageeditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageFilterCatalog$Category
{
	private final String id;
	private final int labelRes;
	
	private final List<ImageFilterCatalog$Preset> presets = new ArrayList<>();
	
	public ImageFilterCatalog$Category(String id, int labelRes, int ignored)
	{
		this(id, labelRes);
	}
	
	private ImageFilterCatalog$Category(String id, int labelRes)
	{
		this.id = id;
		this.labelRes = labelRes;
	}
	
	public static String getId(ImageFilterCatalog$Category category)
	{
		return category.id;
	}
	
	public static List<ImageFilterCatalog$Preset> getPresets(ImageFilterCatalog$Category category)
	{
		return category.presets;
	}
	
	public final int getLabelRes()
	{
		return this.labelRes;
	}
	
	public final List<ImageFilterCatalog$Preset> getUnmodifiablePresets()
	{
		// The view reflects presets added later through getPresets.
		return Collections.unmodifiableList(this.presets);
	}
}
