package app.assistant;

import app.util4.ImageCropUtil;

public abstract class LocationHolder {
    /**
     * Reads ImageCropUtil.appContext once, when this class is first loaded.
     */
    public static final CityNameResolver tracker =
            new CityNameResolver(ImageCropUtil.appContext);
}
