/*
 * Binds one keep-alive settings row. The constructor maps the inflated views, passes them to the
 * base class and creates three position listeners that route clicks to onItemClicked. setSetting
 * and setHandler store the row item and its view holder and raise dirty bits, and executeBindings
 * then writes the item's title, subtitle and enabled state into the views. Clicks on the row or
 * the action icon open the holder's guide, while the setting button reads the item's flag string
 * and opens the matching settings page or dialog.
 */
package app.databinding;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogAction;
import com.dravelio.glasses.R;
import remote.BindingAdapters;
import app.util3.AlertDialogBuilder;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.firmware.ota.OtaDialog;
import app.keepalive.ui.KeepAliveStateCallback;
import app.keepalive.AppUtils;
import app.keepalive.KeepAliveHelper;
import text.StringUtils;
import app.ui.settings.KeepAliveItemViewHolder;

import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideRef;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

public class KeepAliveSettingBinding extends KeepAliveItemBinding2 implements ItemClickCallback {

    /**
     * Maps three layout ids to slots 5, 6 and 7 of the eight-slot array that mapBindings returns.
     * The constructor reads the remaining slots by index and casts each to its view type.
     */
    public static final SparseIntArray sViewsWithIds;

    public final PositionClickListener iconClickListener;
    public final PositionClickListener itemClickListener;
    public final PositionClickListener settingClickListener;
    /**
     * Bit 1 marks a new setting item, bit 2 a new handler and bit 4 a full invalidation. The
     * constructor's invalidateAll replaces the all-ones start value with 4.
     */
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.keep_alive_setting_view5, 5);
        sViewsWithIds.put(R.id.keep_alive_setting_view6, 6);
        sViewsWithIds.put(R.id.keep_alive_setting_view7, 7);
    }

    public KeepAliveSettingBinding(@NonNull View view) {
        this(view, ViewDataBinding.mapBindings(
                view,
                8,
                null,
                sViewsWithIds));
    }

    private KeepAliveSettingBinding(View view, Object[] binderObjects) {
        super(
                null,
                view,
                (ImageView) binderObjects[3],
                (LinearLayout) binderObjects[0],
                (TextView) binderObjects[4],
                (TextView) binderObjects[6],
                (TextView) binderObjects[2],
                (TextView) binderObjects[1],
                (View) binderObjects[7]);
        LinearLayout layout = (LinearLayout) binderObjects[5];
        actionIcon.setTag((Object) null);
        itemLayout.setTag((Object) null);
        subtitleText.setTag((Object) null);
        settingButton.setTag((Object) null);
        titleText.setTag((Object) null);
        setRootTag(view);
        // Positions for onItemClicked: 1 item row, 2 setting button, 3 action icon.
        iconClickListener = new PositionClickListener(this, 3);
        itemClickListener = new PositionClickListener(this, 1);
        settingClickListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, @Nullable Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Id 36 carries the row item and id 7 the view holder. Any other id returns false and
        // stores nothing.
        if (36 == variableId) {
            setSetting((KeepAliveViewModel.KeepAliveItem) value);
            return true;
        } else if (7 != variableId) {
            return false;
        } else {
            setHandler((KeepAliveItemViewHolder) value);
            return true;
        }
    }

    @Override
    public final void setSetting(@Nullable KeepAliveViewModel.KeepAliveItem keepAliveItem) {
        this.setting = keepAliveItem;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    /**
     * Raises bit 2, which no branch of executeBindings tests. The handler is read only inside
     * onItemClicked, so replacing it changes no view.
     */
    @Override
    public final void setHandler(@Nullable KeepAliveItemViewHolder keepAliveItemViewHolder) {
        this.handler = keepAliveItemViewHolder;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        KeepAliveViewModel.KeepAliveItem setting = this.setting;
        // Mask 5 means a new setting (bit 1) or a full invalidation (bit 4), and the item fields
        // are read only then. Example: right after construction the flags are 4 and setting is
        // null, so title and subtitle are null, enabled is false and the icon becomes INVISIBLE.
        long settingFlags = dirtyFlags & 5L;
        String subtitle = null;
        int iconVisibility = View.VISIBLE;
        boolean enabled;
        String title;
        if (settingFlags != 0L) {
            if (setting != null) {
                title = setting.title;
                subtitle = setting.subtitle;
                enabled = setting.enabled;
            } else {
                title = null;
                enabled = false;
            }
            if (settingFlags != 0L) {
                dirtyFlags |= enabled ? 16L : 8L;
            }
            // A disabled row hides the icon with INVISIBLE, so it still keeps its space.
            if (!enabled) {
                iconVisibility = View.INVISIBLE;
            }
        } else {
            title = null;
            enabled = false;
        }
        // The icon and setting-button listeners depend on nothing that changes, so only a full
        // invalidation installs them.
        if ((dirtyFlags & 4L) != 0L) {
            this.actionIcon.setOnClickListener(this.iconClickListener);
            this.settingButton.setOnClickListener(this.settingClickListener);
        }
        if ((dirtyFlags & 5L) != 0L) {
            this.actionIcon.setVisibility(iconVisibility);
            // The row's click listener is handed to the shared binding adapter together with the
            // enabled flag, so a disabled item's row is bound differently from an enabled one.
            BindingAdapters.setOnClick(this.itemLayout, this.itemClickListener, enabled);
            MediaStabilizeUtils.setText(this.subtitleText, subtitle);
            MediaStabilizeUtils.setText(this.titleText, title);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    /**
     * Positions come from the constructor's listeners. Position 1 (the row) and position 3 (the
     * action icon) both call showGuide, while position 2 (the setting button) dispatches on the
     * item's flag. When no handler is set, no click does anything.
     */
    @Override
    public final void onItemClicked(int position) {
        if (position != 1) {
            if (position != 2) {
                if (position == 3) {
                    KeepAliveItemViewHolder keepAliveItemViewHolder = this.handler;
                    if (keepAliveItemViewHolder != null) {
                        keepAliveItemViewHolder.showGuide();
                        return;
                    }
                }
            } else {
                KeepAliveItemViewHolder keepAliveItemViewHolder = this.handler;
                if (keepAliveItemViewHolder != null) {
                    // Nothing happens unless the holder's adapter has callbacks set. The holder's
                    // position indexes the fragment's item list, so it must be a valid index
                    // there.
                    KeepAliveGuideRef guideRef = keepAliveItemViewHolder.adapter.callbacks;
                    if (guideRef != null) {
                        int itemPosition = keepAliveItemViewHolder.position;
                        StringBuilder stringBuilder = new StringBuilder("onSettingClick = ");
                        KeepAliveGuideFragment fragment = guideRef.fragment;
                        // Logs the fragment's phone brand and the clicked item's title before any
                        // action is taken.
                        StringUtils.appendAndLog(stringBuilder.append(fragment.phoneBrand).append("<=========>"),
                                ((KeepAliveViewModel.KeepAliveItem) fragment.items.get(itemPosition)).title);
                        KeepAliveViewModel.KeepAliveItem item = (KeepAliveViewModel.KeepAliveItem) fragment.items.get(itemPosition);
                        // The item's iconUrl holds a flag string that selects the action, and a
                        // flag matching none of the branches leaves the click without effect.
                        // Battery white list and unlimited background both show the guide dialog.
                        if (item.iconUrl.equals("FLAG_BATTERY_WHITE_LIST")) {
                            fragment.showGuideDialog();
                            return;
                        }
                        if (item.iconUrl.equals("FLAG_BACKGROUND_RUNNING_PERMISSION")) {
                            // The background-running (auto start) settings are opened statically;
                            // the instance result is not used.
                            KeepAliveHelper.getInstance();
                            FragmentActivity activity = fragment.requireActivity();
                            KeepAliveHelper.goToAutoStartSettings(activity);
                            return;
                        }
                        if (item.iconUrl.equals("FLAG_ALWAYS_ALLOW_LOCATION")) {
                            Context context = fragment.requireContext();
                            String title = fragment.getString(R.string.keep_alive_location_title);
                            String message = AppUtils.replacePlaceholder(fragment.getString(R.string.keep_alive_location_message));
                            // The allow button runs this callback, built with the fragment and the
                            // clicked item. The not-now button runs DialogAction(1).
                            KeepAliveStateCallback confirmCallback = new KeepAliveStateCallback(fragment, item);
                            String confirmText = context.getString(R.string.permission_allow);
                            String cancelText = context.getString(R.string.dialog_not_now);
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
                            dialogBuilder.title = title;
                            dialogBuilder.showTitle = true;
                            dialogBuilder.message = message;
                            dialogBuilder.showMessage = true;
                            dialogBuilder.secondButtonText = confirmText;
                            dialogBuilder.positiveHandler = confirmCallback;
                            DialogAction cancelAction = new DialogAction(1);
                            dialogBuilder.singleButton = false;
                            dialogBuilder.firstButtonText = cancelText;
                            dialogBuilder.negativeHandler = cancelAction;
                            Dialog dialog = new OtaDialog(dialogBuilder);
                            // Back presses and touches outside cannot dismiss the dialog, so it
                            // closes only through one of its two buttons.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            return;
                        }
                        if (item.iconUrl.equals("FLAG_ALLOW_BACKGROUND_HIGH_BATTERY")) {
                            KeepAliveHelper.getInstance();
                            FragmentActivity activity = fragment.requireActivity();
                            KeepAliveHelper.openAppDetailsSettings(activity);
                            return;
                        }
                        // Uses the same app details page as the high-battery flag above.
                        if (item.iconUrl.equals("FLAG_CLOSE_AUTO_MANAGE")) {
                            KeepAliveHelper.getInstance();
                            FragmentActivity activity = fragment.requireActivity();
                            KeepAliveHelper.openAppDetailsSettings(activity);
                            return;
                        }
                        if (item.iconUrl.equals("FLAG_SELECT_BACKGROUND_UNLIMITED")) {
                            fragment.showGuideDialog();
                            return;
                        }
                    }
                }
            }
        } else {
            KeepAliveItemViewHolder keepAliveItemViewHolder = this.handler;
            if (keepAliveItemViewHolder != null) {
                keepAliveItemViewHolder.showGuide();
            }
        }
    }
}
