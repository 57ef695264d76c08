/*
 * Binds the translation start screen to its view model and to a holder for the fragment, and
 * routes five view clicks to fragment actions. The view model's four observable fields and the two
 * variables each own a bit in dirtyFlags, set by onFieldChange or setVariable. executeBindings
 * takes and clears the bits and recomputes the language texts, the offline-driven visibility and
 * clickability, and a shared alpha, writing only the parts whose masks are set. The alpha depends
 * on translationReady, which is read only after offline has been found false. Clicks return
 * through onItemClicked with ids 1 to 5, which acts through startHolder's fragment.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.delegate.DelegateHolder;
import app.delegate.ResultDispatcher;
import app.keepalive.AppUtils;
import app.observable.ObservableValue;
import com.dravelio.glasses.R;
import remote.BindingAdapters;
import translation2.TranslationSessionController;
import ui.language.LanguagePickerDialog;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class TranslationStartFragmentBinding extends TranslationStartBinding implements ItemClickCallback {
    public final LinearLayout topSpaceGuideline;
    public final TextView titleText5;
    public final PositionClickListener micClickListener;
    public final PositionClickListener confirmClickListener;
    public final PositionClickListener sourceClickListener;
    public final PositionClickListener swapClickListener;
    public final PositionClickListener targetClickListener;
    /**
     * Bits 1, 2, 4 and 8 mark translationReady, sourceLanguage, targetLanguage and offline; 16 and
     * 32 mark viewModel and startHolder; 64 is a full rebind.
     */
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexes = new SparseIntArray();

    // View ids without binding expressions, mapped to their index in the bindings array
    static {
        // Slot 11 must stay below the 12 passed to ViewDataBinding.mapBindings in the constructor.
        viewIndexes.put(R.id.prompter_item_title_text, 11);
    }

    public TranslationStartFragmentBinding(View view) {
        // Maps the layout into a 12-slot view array that the private constructor reads by index.
        this(view, ViewDataBinding.mapBindings(view, 12, null, TranslationStartFragmentBinding.viewIndexes));
    }

    private TranslationStartFragmentBinding(View view, Object[] objArr) {
        // Slot 10 becomes topView, and slots 1, 2, 3, 5, 7, 8 and 9 fill the superclass image,
        // layout and text fields in argument order; slots 4 and 6 are kept as fields here.
        super(null, view, (View) objArr[10], (ImageView) objArr[1], (ImageView) objArr[2], (ImageView) objArr[3], (ImageView) objArr[5], (LinearLayout) objArr[7], (TextView) objArr[8], (TextView) objArr[9]);
        TextView textView = (TextView) objArr[11];
        this.topView.setTag(null);
        this.firstImage.setTag(null);
        this.secondImage.setTag(null);
        this.thirdImage.setTag(null);
        this.fourthImage.setTag(null);
        ((LinearLayout) objArr[0]).setTag(null);
        this.topSpaceGuideline = (LinearLayout) objArr[4];
        this.topSpaceGuideline.setTag(null);
        this.titleText5 = (TextView) objArr[6];
        this.titleText5.setTag(null);
        this.contentLayout.setTag(null);
        this.firstText.setTag(null);
        this.secondText.setTag(null);
        setRootTag(view);
        // These ids are what onItemClicked switches on: 1 on firstImage calls onBackPressed, 2 on
        // secondImage opens history, 3 on thirdImage opens settings, 4 on fourthImage starts
        // translation, and 5 on contentLayout opens the language picker.
        this.swapClickListener = new PositionClickListener(this, 3);
        this.sourceClickListener = new PositionClickListener(this, 1);
        this.targetClickListener = new PositionClickListener(this, 4);
        this.micClickListener = new PositionClickListener(this, 2);
        this.confirmClickListener = new PositionClickListener(this, 5);
        // The full-rebind bit makes the first executeBindings attach the four fixed click
        // listeners and compute every value.
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        if (i == 0) {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            }
        } else if (i == 1) {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            }
        } else if (i == 2) {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            }
        } else if (i == 3) {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            // Taking and clearing the bits under the lock keeps a change that arrives during
            // binding for the next pass.
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TranslationStartFragment.TranslationStartViewModel translationStartViewModel = this.viewModel;
        boolean z = false;
        String str;
        String str2;
        boolean safeUnbox;
        boolean z2;
        int i;
        // 95 is 64, 16 and all four field bits; 82, 84 and 89 narrow it to sourceLanguage, to
        // targetLanguage, and to offline or translationReady.
        if ((j & 95) != 0) {
            if ((j & 82) != 0) {
                ObservableField observableField = translationStartViewModel != null ? translationStartViewModel.sourceLanguage : null;
                updateRegistration(1, observableField);
                if (observableField != null) {
                    str2 = (String) observableField.mValue;
                } else {
                    str2 = null;
                }
            } else {
                str2 = null;
            }
            if ((j & 84) != 0) {
                ObservableField observableField2 = translationStartViewModel != null ? translationStartViewModel.targetLanguage : null;
                updateRegistration(2, observableField2);
                if (observableField2 != null) {
                    str = (String) observableField2.mValue;
                } else {
                    str = null;
                }
            } else {
                str = null;
            }
            // Mask 89 includes translationReady's bit, so a translationReady change also re-reads
            // offline, because the alpha below needs both values.
            long j3 = j & 89;
            if (j3 != 0) {
                ObservableField observableField3 = translationStartViewModel != null ? translationStartViewModel.offline : null;
                updateRegistration(3, observableField3);
                safeUnbox = ViewDataBinding.safeUnbox(observableField3 != null ? (Boolean) observableField3.mValue : null);
                if (j3 != 0) {
                    if (safeUnbox) {
                        j |= 256;
                    } else {
                        // Bit 128 marks offline as false and is the only path that reads
                        // translationReady below; offline true sets 256 instead.
                        j |= 128;
                    }
                }
                if ((j & 88) != 0) {
                    if (safeUnbox) {
                        j |= 4096;
                    } else {
                        j |= 2048;
                    }
                }
                // Offline true gives View.VISIBLE and a closeIcon that is not clickable; offline
                // false gives View.GONE and a clickable closeIcon.
                if ((j & 88) != 0) {
                    z2 = !safeUnbox;
                    if (safeUnbox) {
                        i = View.VISIBLE;
                    } else {
                        i = View.GONE;
                    }
                } else {
                    z2 = false;
                    i = View.VISIBLE;
                }
            } else {
                z2 = false;
                safeUnbox = false;
                i = View.VISIBLE;
            }
        } else {
            z2 = false;
            safeUnbox = false;
            i = View.VISIBLE;
            str = null;
            str2 = null;
        }
        // z becomes true when translationReady is false. While offline is true this read is
        // skipped, and z is forced true at the next step.
        if ((128 & j) != 0) {
            ObservableField observableField4 = translationStartViewModel != null ? translationStartViewModel.translationReady : null;
            updateRegistration(0, observableField4);
            z = !ViewDataBinding.safeUnbox(observableField4 != null ? (Boolean) observableField4.mValue : null);
        }
        long j4 = j & 89;
        float f;
        // Alpha is 0.5 when offline is true or translationReady is false, otherwise 1.0. Example:
        // offline false and translationReady true set bit 128 and give z = false, so f = 1.0;
        // offline true gives z = true and f = 0.5.
        if (j4 != 0) {
            if (safeUnbox) {
                z = true;
            }
            if (j4 != 0) {
                if (z) {
                    j |= 1024;
                } else {
                    j |= 512;
                }
            }
            if (z) {
                f = 0.5f;
            } else {
                f = 1.0f;
            }
        } else {
            f = 0.0f;
        }
        // Each write uses the same mask that computed its value, so the defaults from the else
        // branches, such as i = View.VISIBLE, are never applied.
        if ((88 & j) != 0) {
            this.topView.setVisibility(i);
            BindingAdapters.setOnClick(this.fourthImage, this.targetClickListener, z2);
            this.topSpaceGuideline.setVisibility(i);
        }
        // These four listeners never change, so they attach only on a full rebind.
        if ((64 & j) != 0) {
            this.firstImage.setOnClickListener(this.sourceClickListener);
            this.secondImage.setOnClickListener(this.micClickListener);
            this.thirdImage.setOnClickListener(this.swapClickListener);
            this.contentLayout.setOnClickListener(this.confirmClickListener);
        }
        if ((89 & j) != 0 && ViewDataBinding.SDK_INT >= 11) {
            this.fourthImage.setAlpha(f);
            this.titleText5.setAlpha(f);
        }
        if ((j & 82) != 0) {
            MediaStabilizeUtils.setText(this.firstText, str2);
        }
        if ((j & 84) != 0) {
            MediaStabilizeUtils.setText(this.secondText, str);
        }
    }

    @Override
    public final void onItemClicked(int i) {
        // Each branch acts only while startHolder is non-null; otherwise the click does nothing.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                            TranslationStartHolder translationStartHolder = this.startHolder;
                            if (translationStartHolder != null) {
                                TranslationStartFragment translationStartFragment = translationStartHolder.startFragment;
                                // The languages are read from the fragment's viewModelState at
                                // click time, not from this binding's viewModel field.
                                Context context = translationStartFragment.requireContext();
                                TranslationStartFragment.TranslationStartViewModel startViewModel = translationStartFragment.viewModelState;
                                String sourceLanguage = (String) startViewModel.sourceLanguage.mValue;
                                String targetLanguage = (String) startViewModel.targetLanguage.mValue;
                                ResultDispatcher resultDispatcher = new ResultDispatcher(translationStartHolder, 20);
                                LanguagePickerDialog dialog = new LanguagePickerDialog(context, true);
                                dialog.cachedTask = resultDispatcher;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.binding.iconView.setImageResource(R.drawable.ic_translation_dialog);
                                // TextUtils.isEmpty treats null as empty, so if either language is
                                // unset the dialog opens without languages preselected from here.
                                if (!TextUtils.isEmpty(sourceLanguage) && !TextUtils.isEmpty(targetLanguage)) {
                                    dialog.sourceLanguage = sourceLanguage;
                                    dialog.targetLanguage = targetLanguage;
                                    // Both sides must not use the same language
                                    if (sourceLanguage.equals(targetLanguage)) {
                                        dialog.targetLanguage = dialog.otherLanguage(dialog.sourceLanguage);
                                    }
                                    dialog.updatePickerSource();
                                    dialog.updatePickerTarget();
                                }
                                dialog.show();
                                return;
                            }
                        }
                    } else {
                        TranslationStartHolder translationStartHolder2 = this.startHolder;
                        if (translationStartHolder2 != null) {
                            // When the session controller reports it is available, translation
                            // starts at once; otherwise AppUtils.requestPermission is called with
                            // a DelegateHolder wrapping the fragment.
                            boolean available = TranslationSessionController.INSTANCE.isAvailable();
                            TranslationStartFragment translationStartFragment2 = translationStartHolder2.startFragment;
                            if (available) {
                                translationStartFragment2.startTranslation();
                                return;
                            }
                            AppUtils.requestPermission(translationStartFragment2.requireActivity(), new DelegateHolder(translationStartFragment2, 29));
                            return;
                        }
                    }
                } else {
                    TranslationStartHolder translationStartHolder3 = this.startHolder;
                    if (translationStartHolder3 != null) {
                        // Id 3, from thirdImage, navigates from the start screen to the
                        // translation settings destination.
                        translationStartHolder3.startFragment.getNavController().navigate(R.id.action_translationStartFragment_to_translationSettingFragment, null, null);
                        return;
                    }
                }
            } else {
                TranslationStartHolder translationStartHolder4 = this.startHolder;
                if (translationStartHolder4 != null) {
                    // Id 2, from secondImage, navigates to the translation history destination.
                    translationStartHolder4.startFragment.getNavController().navigate(R.id.action_translationStartFragment_to_translationHistoryFragment, null, null);
                    return;
                }
            }
        } else {
            TranslationStartHolder translationStartHolder5 = this.startHolder;
            if (translationStartHolder5 != null) {
                // Id 1, from firstImage, goes back through the fragment's onBackPressed.
                translationStartHolder5.startFragment.onBackPressed();
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including one left by a field change that has not been
            // bound yet.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces all pending bits with 64, which every mask in executeBindings includes.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Id 36 stores viewModel with bit 16 and id 7 stores startHolder with bit 32. No mask
        // reads bit 32, because clicks read startHolder when they happen. Unknown ids return
        // false.
        if (36 == i) {
            this.viewModel = (TranslationStartFragment.TranslationStartViewModel) obj;
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (7 != i) {
            return false;
        } else {
            this.startHolder = (TranslationStartHolder) obj;
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
    }
}
