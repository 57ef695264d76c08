/*
 * Binds the AI settings screen to a SettingViewModel and turns taps on two rows into option
 * sheets. Five observable fields of the view model sit in registration slots 0 to 4. Their
 * changes, the setVariable calls and invalidateAll each set a dirty bit, and executeBindings
 * updates only the views whose bits are set. Availability and speed together decide whether
 * startRow shows and how opaque contentLayout is, while availability alone enables the two
 * clickable rows. A tap checks the network state and then opens a language or voice OptionsSheet,
 * whose TaskDispatcher is handled in AiTimbreItemBinding when an option is picked.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;
import com.dravelio.glasses.widget.DragProgressBar;

import java.util.ArrayList;

import ai.settings.binding.SettingAIHolder;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.device.ToastUtils;
import app.dispatch.TaskDispatcher;
import app.keepalive.AppUtils;
import app.keepalive.LanguageHelper;
import app.sheet.OptionsSheet;
import app.util4.ImageCropUtil;
import remote.BindingAdapters;

public class SettingAiBinding2 extends SettingAiBinding implements ItemClickCallback {
    /**
     * Bits 1, 2, 4, 8 and 16 mark changes to aiAvailable, speedAdjustable, voiceDescription,
     * speedLabel and voiceLabel. Bit 32 marks a new view model, 64 a new presenter and 128 a full
     * invalidate. Bit 0x2000 is set during a pass when the AI is available.
     */
    public long dirtyFlags = -1L;
    public final TextView statusText;
    public final LinearLayout contentLayout;
    public final LinearLayout languageRow;
    public final TextView subtitleText;
    /**
     * Id 1 is attached to languageRow and opens the language sheet. Id 2 is attached to endRow and
     * opens the voice sheet.
     */
    public final PositionClickListener leftCallback;
    public final PositionClickListener rightCallback;
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slots 9 to 11 are found by view id. Slot 9 is wrapped in a PanelBinding when present.
        viewIds.put(R.id.topSection, 9);
        viewIds.put(R.id.setting_ai_icon_view, 10);
        viewIds.put(R.id.setting_ai_progress_bar, 11);
    }

    public SettingAiBinding2(View view) {
        // Twelve slots, 0 to 11, are mapped from the view tree.
        this(view, ViewDataBinding.mapBindings(view, 12, null, viewIds));
    }

    private SettingAiBinding2(View view, Object[] bindings) {
        super(null, view, (DragProgressBar) bindings[11], (LinearLayout) bindings[1], (LinearLayout) bindings[6],
                bindings[9] != null ? PanelBinding.bind((View) bindings[9]) : null, (TextView) bindings[5],
                (TextView) bindings[7]);
        ImageView iconView = (ImageView) bindings[10];
        this.startRow.setTag(null);
        this.endRow.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        this.contentLayout = (LinearLayout) bindings[3];
        this.contentLayout.setTag(null);
        this.languageRow = (LinearLayout) bindings[4];
        this.languageRow.setTag(null);
        this.subtitleText = (TextView) bindings[8];
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        this.valueText.setTag(null);
        setRootTag(view);
        this.leftCallback = new PositionClickListener(this, 1);
        this.rightCallback = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SettingAIActivity.SettingViewModel viewModel = this.activity;
        String voiceLabelText = null;
        ObservableField speedField = null;
        boolean isAvailable;
        Boolean speedValue;
        boolean isSpeedAdjustable;
        String statusString;
        String voiceDescriptionText;
        String speedLabelText;
        // 0xbf is every bit except 64, so a presenter change alone reads no fields.
        if ((0xbfL & flags) != 0L) {
            // 0xa3 includes bit 2, so availability is reread whenever speed changes, because the
            // row state below needs both. A missing view model or a null value counts as
            // unavailable.
            long availableDirty = flags & 0xa3L;
            if (availableDirty != 0L) {
                ObservableField availableField;
                if (viewModel != null) {
                    availableField = viewModel.aiAvailable;
                } else {
                    availableField = null;
                }
                updateRegistration(0, availableField);
                Boolean availableValue;
                if (availableField != null) {
                    availableValue = (Boolean) availableField.mValue;
                } else {
                    availableValue = null;
                }
                if (availableValue != null) {
                    isAvailable = availableValue;
                } else {
                    isAvailable = false;
                }
                if (availableDirty != 0L) {
                    if (isAvailable) {
                        flags |= 0x2000L;
                    } else {
                        flags |= 0x1000L;
                    }
                }
            } else {
                isAvailable = false;
            }
            // Speed is read when it changed, on a new view model, or on a full invalidate. Its
            // value picks the status string: setting_ai_speed when adjustable, and network_error
            // when not or when the value is missing.
            long speedDirty = flags & 0xa2L;
            if (speedDirty != 0L) {
                if (viewModel != null) {
                    speedField = viewModel.speedAdjustable;
                } else {
                    speedField = null;
                }
                updateRegistration(1, speedField);
                if (speedField != null) {
                    speedValue = (Boolean) speedField.mValue;
                } else {
                    speedValue = null;
                }
                if (speedValue != null) {
                    isSpeedAdjustable = speedValue;
                } else {
                    isSpeedAdjustable = false;
                }
                if (speedDirty != 0L) {
                    if (isSpeedAdjustable) {
                        flags |= 0x800L;
                    } else {
                        flags |= 0x400L;
                    }
                }
                // The string is looked up from statusText's resources, so it follows that view's
                // current configuration.
                Resources resources;
                int stringId;
                if (isSpeedAdjustable) {
                    resources = this.statusText.getResources();
                    stringId = R.string.setting_ai_speed;
                } else {
                    resources = this.statusText.getResources();
                    stringId = R.string.network_error;
                }
                statusString = resources.getString(stringId);
            } else {
                speedValue = null;
                statusString = null;
                speedField = null;
                isSpeedAdjustable = false;
            }
            // Each of the three text fields below is read only when its own bit, bit 32 or bit 128
            // is set, and is otherwise left null.
            if ((flags & 0xa4L) != 0L) {
                ObservableField descriptionField;
                if (viewModel != null) {
                    descriptionField = viewModel.voiceDescription;
                } else {
                    descriptionField = null;
                }
                updateRegistration(2, descriptionField);
                if (descriptionField != null) {
                    voiceDescriptionText = (String) descriptionField.mValue;
                } else {
                    voiceDescriptionText = null;
                }
            } else {
                voiceDescriptionText = null;
            }
            if ((flags & 0xa8L) != 0L) {
                ObservableField speedLabelField;
                if (viewModel != null) {
                    speedLabelField = viewModel.speedLabel;
                } else {
                    speedLabelField = null;
                }
                updateRegistration(3, speedLabelField);
                if (speedLabelField != null) {
                    speedLabelText = (String) speedLabelField.mValue;
                } else {
                    speedLabelText = null;
                }
            } else {
                speedLabelText = null;
            }
            if ((flags & 0xb0L) != 0L) {
                ObservableField voiceLabelField;
                if (viewModel != null) {
                    voiceLabelField = viewModel.voiceLabel;
                } else {
                    voiceLabelField = null;
                }
                updateRegistration(4, voiceLabelField);
                if (voiceLabelField != null) {
                    voiceLabelText = (String) voiceLabelField.mValue;
                }
            }
        } else {
            speedValue = null;
            statusString = null;
            voiceLabelText = null;
            voiceDescriptionText = null;
            speedLabelText = null;
            isAvailable = false;
            isSpeedAdjustable = false;
        }

        // The speed flag is only needed for the row state when the AI is available.
        if ((flags & 0x2000L) != 0L) {
            if (viewModel != null) {
                speedField = viewModel.speedAdjustable;
            }
            updateRegistration(1, speedField);
            if (speedField != null) {
                speedValue = (Boolean) speedField.mValue;
            }
            if (speedValue != null) {
                isSpeedAdjustable = speedValue;
            }
            // The branch bits are set here only if speed itself was dirty in this pass.
            if ((flags & 0xa2L) != 0L) {
                if (isSpeedAdjustable) {
                    flags |= 0x800L;
                } else {
                    flags |= 0x400L;
                }
            }
        }

        long rowDirty = flags & 0xa3L;
        int startVisibility;
        float contentAlpha;
        if (rowDirty != 0L) {
            // The row uses availability and speed together. True and true hide startRow and show
            // contentLayout at full alpha. Any other pair shows startRow and dims the content to
            // 0.5.
            if (!isAvailable) {
                isSpeedAdjustable = false;
            }
            if (rowDirty != 0L) {
                flags |= isSpeedAdjustable ? 33280L : 16640L;
            }
            startVisibility = isSpeedAdjustable ? View.GONE : View.VISIBLE;
            contentAlpha = isSpeedAdjustable ? 1.0F : 0.5F;
        } else {
            // These defaults are never applied, because the view update below tests the same mask
            // as rowDirty.
            contentAlpha = 0.0F;
            startVisibility = View.VISIBLE;
        }

        if ((flags & 0xa3L) != 0L) {
            this.startRow.setVisibility(startVisibility);
            // setAlpha is called only on API level 11 or newer.
            if (ViewDataBinding.SDK_INT >= 11) {
                this.contentLayout.setAlpha(contentAlpha);
            }
        }

        // 0xa1 leaves out bit 2, so a speed change alone does not change whether the rows are
        // enabled. Both rows pass the availability flag along with their click callback.
        if ((0xa1L & flags) != 0L) {
            this.endRow.setEnabled(isAvailable);
            BindingAdapters.setOnClick(this.endRow, this.rightCallback, isAvailable);
            this.languageRow.setEnabled(isAvailable);
            BindingAdapters.setOnClick(this.languageRow, this.leftCallback, isAvailable);
        }

        // Each text view follows one field: statusText the speed-derived string, subtitleText
        // speedLabel, titleText voiceLabel and valueText voiceDescription.
        if ((flags & 0xa2L) != 0L) {
            MediaStabilizeUtils.setText(this.statusText, statusString);
        }

        if ((flags & 0xa8L) != 0L) {
            MediaStabilizeUtils.setText(this.subtitleText, speedLabelText);
        }

        if ((flags & 0xb0L) != 0L) {
            MediaStabilizeUtils.setText(this.titleText, voiceLabelText);
        }

        if ((flags & 0xa4L) != 0L) {
            MediaStabilizeUtils.setText(this.valueText, voiceDescriptionText);
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 128 is in every mask in executeBindings, so a full pass recomputes every view.
            this.dirtyFlags = 128L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Cases 0 to 4 follow the registration slots for aiAvailable, speedAdjustable,
        // voiceDescription, speedLabel and voiceLabel, and set bits 1, 2, 4, 8 and 16. A fieldId
        // other than 0 is ignored and returns false.
        switch (localFieldId) {
            case 0:
                object = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                        return true;
                    }
                }

                return false;
            case 1:
                object = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }

                return false;
            case 2:
                object = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4L;
                        return true;
                    }
                }

                return false;
            case 3:
                object = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8L;
                        return true;
                    }
                }

                return false;
            case 4:
                object = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 16L;
                        return true;
                    }
                }

                return false;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object object) {
        // Id 36 stores the view model and id 7 the presenter. The presenter's bit 64 is in no view
        // mask, because the presenter is read only by onItemClicked.
        if (36 == variableId) {
            this.activity = (SettingAIActivity.SettingViewModel) object;
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }

            notifyPropertyChanged(36);
            this.requestRebind();
            return true;
        } else if (7 == variableId) {
            this.presenter = (SettingAIHolder) object;
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }

            notifyPropertyChanged(7);
            this.requestRebind();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onItemClicked(int callbackId) {
        SettingAIHolder holder = this.presenter;
        int selectedIndex;
        String[] options;
        // Neither callback does anything without a presenter.
        if (callbackId == 1) {
            if (holder != null) {
                SettingAIActivity activity = holder.activity;
                Boolean enabled = activity.lifecycleObserver.internetState.getValue();
                // Only an explicit FALSE blocks the sheet. A null network state lets it open.
                if (Boolean.FALSE.equals(enabled)) {
                    ToastUtils.showToast(activity, R.string.network_error);
                } else {
                    ImageCropUtil.logAnalyticsEvent(null, "ai_language");
                    options = LanguageHelper.getLanguageNames();
                    // A negative index, meaning the saved code matched no language, falls back to
                    // the first option.
                    int languageIndex = LanguageHelper.findLanguageIndex(LanguageHelper.getSavedLanguageCode());
                    if (languageIndex < 0) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = languageIndex;
                    }

                    OptionsSheet sheet = new OptionsSheet(activity);
                    sheet.setTitle(activity.getString(R.string.ai_recognition_language));
                    // Kind 13 is not 12, so a pick goes to the default branch of
                    // AiTimbreItemBinding.onItemClicked, which reads options by index.
                    sheet.setOptions(options, selectedIndex, new TaskDispatcher(13, options, sheet));
                    sheet.show();
                }
            }
        } else if (callbackId == 2 && holder != null) {
            SettingAIActivity activity = holder.activity;
            Boolean enabled = activity.lifecycleObserver.internetState.getValue();
            if (Boolean.FALSE.equals(enabled)) {
                ToastUtils.showToast(activity, R.string.network_error);
            } else {
                ImageCropUtil.logAnalyticsEvent(null, "ai_voice");
                int currentIndex = 0;
                ArrayList items = activity.items;
                // With no voices loaded, the timbre activity opens instead of an empty sheet.
                if (items.isEmpty()) {
                    activity.startActivity(new Intent(activity, SettingAiTimbreActivity.class));
                } else {
                    options = new String[items.size()];
                    String savedStyle = AppUtils.getSavedAiStyle();

                    // Names are copied in list order, and currentIndex keeps the last item whose
                    // style equals the saved style. With no match the sheet starts at 0. Example:
                    // three items where only item 1 matches give currentIndex 1.
                    for (selectedIndex = 0; selectedIndex < items.size(); ++selectedIndex) {
                        AiTimbreItem item = (AiTimbreItem) items.get(selectedIndex);
                        options[selectedIndex] = (String) item.name.mValue;
                        if (TextUtils.equals(savedStyle, (CharSequence) item.style.mValue)) {
                            currentIndex = selectedIndex;
                        }
                    }

                    OptionsSheet sheet = new OptionsSheet(activity);
                    sheet.setTitle(activity.getString(R.string.setting_ai_timbre));
                    // Kind 12 with the activity as target makes a pick save that voice and set
                    // voiceDescription from its name.
                    sheet.setOptions(options, currentIndex, new TaskDispatcher(12, activity, sheet));
                    sheet.show();
                }
            }
        }

    }
}
