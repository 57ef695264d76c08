package app.assistant;

import app.util4.ImageBackupUtils;

import app.util4.ImageCropUtil;

public abstract class LocationHolder {
    /**
     * Reads ImageBackupUtils.appContext once, when this class is first loaded.
     */
    public static final CityNameResolver tracker =
            new CityNameResolver(ImageBackupUtils.appContext);
}
