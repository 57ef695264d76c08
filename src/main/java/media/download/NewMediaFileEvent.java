/*
 * Carries one device media file info together with a flag for whether it came from the device.
 * toString prints that flag under the key "formDevice".
 */
package media.download;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;

public final class NewMediaFileEvent {
    public final boolean fromDevice;
    public final CRPMediaFileInfo mediaFileInfo;

    public NewMediaFileEvent(boolean fromDevice, CRPMediaFileInfo mediaFileInfo) {
        this.fromDevice = fromDevice;
        this.mediaFileInfo = mediaFileInfo;
    }

    @Override
    public final String toString() {
        return "NewMediaFileEvent{formDevice=" + this.fromDevice + ", mediaFileInfo=" + this.mediaFileInfo + "}";
    }
}
