/*
 * A plain mutable record of two paths, an update time and an error text.
 */
package com.dravelio.glasses.home.media.utils;

final class ImageEnhanceGalleryMapping {

    String targetPath;
    String sourcePath;
    long updatedAt;
    String lastError;

    public ImageEnhanceGalleryMapping() {
    }
}
