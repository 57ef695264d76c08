/*
 * Keeps a FirmwareFragment reference in a final field set once by the constructor.
 */
package app.firmware.update;

import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;

public final class FragmentHolder {

    public final FirmwareFragment fragment;

    public FragmentHolder(FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
