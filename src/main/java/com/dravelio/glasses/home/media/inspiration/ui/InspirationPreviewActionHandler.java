/*
 * Holds a reference to the preview activity and is placed into that activity's layout spec under
 * key 7.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

public final class InspirationPreviewActionHandler {
    public final InspirationSelectImagePreviewActivity activity;

    public InspirationPreviewActionHandler(InspirationSelectImagePreviewActivity activity) {
        this.activity = activity;
    }
}
