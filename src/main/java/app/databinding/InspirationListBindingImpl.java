/*
 * Binds the inspiration list screen's views to a view model, an adapter and a list reference, and
 * turns two view clicks into actions on the list activity. setVariable stores one of the three
 * variables, and onFieldChange handles the view model's four observable fields; each sets one bit
 * in dirtyFlags. executeBindings then takes and clears those bits, recomputes only the values
 * whose masks match and writes them to the views. Image and action text clicks come back through
 * onItemClicked, which acts on the activity held by listRef.
 */
package app.databinding;

import androidx.activity.result.ActivityResultLauncher;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.device.ToastUtils;
import app.media.inspiration.InspirationListRef;
import app.media.inspiration2.InspirationAdapter;
import app.observable.ObservableValue;
import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;

public class InspirationListBindingImpl extends InspirationListBinding implements ItemClickCallback {
    public final AppCompatImageView imageView;
    public final TextView actionTextView;
    /**
     * The two listeners report ids 1 and 2 back to onItemClicked: imageView uses id 1, which
     * finishes the activity, and actionTextView uses id 2, which may open image selection.
     */
    public final PositionClickListener imageClickListener;
    public final PositionClickListener textClickListener;
    /**
     * Bit set of pending changes: 1, 2, 4 and 8 for statusText, isGenerating, isLoading and
     * progress; 16, 32 and 64 for eventHandler, adapter and listRef; 128 for a full rebind.
     */
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexes = new SparseIntArray();

    // View ids without binding expressions, mapped to their index in the bindings array
    static {
        // Slots 8 and 9 must stay below the 10 passed to ViewDataBinding.mapBindings in the constructor.
        viewIndexes.put(R.id.inspiration_list_view8, 8);
        viewIndexes.put(R.id.inspiration_list_animation_view, 9);
    }

    public InspirationListBindingImpl(View view) {
        // mapBindings fills a 10-slot array with this layout's views, and the private constructor
        // reads slots 0 to 9 and casts each one to its view type.
        this(view, ViewDataBinding.mapBindings(view, 10, null, InspirationListBindingImpl.viewIndexes));
    }

    private InspirationListBindingImpl(View view, Object[] objArr) {
        super(null, view, (LinearLayout) objArr[2], (LottieAnimationView) objArr[9], (ProgressBar) objArr[4], (RecyclerView) objArr[6], (TextView) objArr[3], (TextView) objArr[5]);
        FrameLayout frameLayout = (FrameLayout) objArr[8];
        this.contentLayout.setTag(null);
        ((RelativeLayout) objArr[0]).setTag(null);
        AppCompatImageView appCompatImageView = (AppCompatImageView) objArr[1];
        this.imageView = appCompatImageView;
        appCompatImageView.setTag(null);
        TextView textView = (TextView) objArr[7];
        this.actionTextView = textView;
        textView.setTag(null);
        this.progressBar.setTag(null);
        this.recyclerView.setTag(null);
        this.firstTextView.setTag(null);
        this.secondTextView.setTag(null);
        setRootTag(view);
        this.imageClickListener = new PositionClickListener(this, 1);
        this.textClickListener = new PositionClickListener(this, 2);
        // Sets the full-rebind bit 128, so the first executeBindings also attaches the click
        // listeners, which bind only on that bit.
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
            // Reads and clears the bits under the lock, so a change that lands while views are
            // being updated sets a fresh bit for the next pass instead of being wiped.
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InspirationListActivity.InspirationListViewModel inspirationListViewModel = this.eventHandler;
        InspirationAdapter inspirationAdapter = this.adapter;
        boolean z;
        int i2;
        String str;
        int i3;
        int i4;
        // 159 is 128, 16 and the four field bits. Each inner mask adds one field bit, such as 145
        // for statusText, so a field change recomputes only its own value, while a new view model
        // or a full rebind recomputes all four.
        if ((j & 159) != 0) {
            if ((j & 145) != 0) {
                ObservableField observableField = inspirationListViewModel != null ? inspirationListViewModel.statusText : null;
                // Registering under id 0 ties later statusText changes to onFieldChange id 0,
                // which sets bit 1 and so matches mask 145 again.
                updateRegistration(0, observableField);
                if (observableField != null) {
                    str = (String) observableField.mValue;
                } else {
                    str = null;
                }
            } else {
                str = null;
            }
            long j3 = j & 146;
            // Layout visibility defaults to View.GONE and becomes View.VISIBLE only when
            // isLoading is true.
            i4 = View.GONE;
            if (j3 != 0) {
                ObservableField observableField2 = inspirationListViewModel != null ? inspirationListViewModel.isGenerating : null;
                updateRegistration(1, observableField2);
                boolean safeUnbox = ViewDataBinding.safeUnbox(observableField2 != null ? (Boolean) observableField2.mValue : null);
                if (j3 != 0) {
                    if (safeUnbox) {
                        j |= 2048;
                    } else {
                        j |= 1024;
                    }
                }
                // The progress bar and second text view are shown only while isGenerating is true;
                // otherwise both become View.GONE.
                if (safeUnbox) {
                    i3 = View.VISIBLE;
                } else {
                    i3 = View.GONE;
                }
            } else {
                i3 = View.VISIBLE;
            }
            long j4 = j & 148;
            if (j4 != 0) {
                ObservableField observableField3 = inspirationListViewModel != null ? inspirationListViewModel.isLoading : null;
                updateRegistration(2, observableField3);
                boolean safeUnbox2 = ViewDataBinding.safeUnbox(observableField3 != null ? (Boolean) observableField3.mValue : null);
                if (j4 != 0) {
                    if (safeUnbox2) {
                        j |= 512;
                    } else {
                        j |= 256;
                    }
                }
                // The action text stays disabled while isLoading is true.
                z = !safeUnbox2;
                if (safeUnbox2) {
                    i4 = View.VISIBLE;
                }
            } else {
                z = false;
                i4 = View.VISIBLE;
            }
            if ((j & 152) != 0) {
                ObservableField observableField4 = inspirationListViewModel != null ? inspirationListViewModel.progress : null;
                updateRegistration(3, observableField4);
                i2 = ViewDataBinding.safeUnbox(observableField4 != null ? (Integer) observableField4.mValue : null);
            } else {
                i2 = 0;
            }
        } else {
            i2 = 0;
            i4 = View.VISIBLE;
            z = false;
            i3 = View.VISIBLE;
            str = null;
        }
        // Bit 32 from setVariable or 128 from invalidateAll rebinds the adapter. Bit 64 for
        // listRef has no view to update here, because onItemClicked reads listRef at click time.
        long j5 = j & 160;
        // Each value is written only under the same mask that computed it, so the placeholder
        // values from the else branches are never applied. Example: isLoading turning true gives j
        // = 4, and j & 148 is non-zero, so contentLayout becomes View.VISIBLE and actionTextView
        // is disabled; mask 145 gives 0, so the status text is untouched.
        if ((148 & j) != 0) {
            this.contentLayout.setVisibility(i4);
            this.actionTextView.setEnabled(z);
        }
        if ((128 & j) != 0) {
            this.imageView.setOnClickListener(this.imageClickListener);
            this.actionTextView.setOnClickListener(this.textClickListener);
        }
        if ((j & 152) != 0) {
            this.progressBar.setProgress(i2);
        }
        if ((j & 146) != 0) {
            this.progressBar.setVisibility(i3);
            this.secondTextView.setVisibility(i3);
        }
        if (j5 != 0) {
            this.recyclerView.setAdapter(inspirationAdapter);
        }
        if ((j & 145) != 0) {
            MediaStabilizeUtils.setText(this.firstTextView, str);
        }
    }

    @Override
    public final void onItemClicked(int i) {
        // Id 1 comes from imageClickListener and id 2 from textClickListener. Any other id does
        // nothing, and so does either id while listRef is null.
        if (i != 1) {
            if (i == 2) {
                InspirationListRef inspirationListRef = this.listRef;
                if (inspirationListRef != null) {
                    InspirationListActivity activity = inspirationListRef.activity;
                    // The toast path runs only when internetState holds exactly FALSE; a null value
                    // falls through and opens the image selection screen.
                    if (Boolean.FALSE.equals(activity.generationViewModel.internetState.getValue())) {
                        ToastUtils.show(ImageBackupUtils.appContext.getApplicationContext(), activity.getString(R.string.network_error));
                        return;
                    }
                    // Logging happens only after the network check passes, so a click rejected
                    // with the toast records no event.
                    ImageCropUtil.logAnalyticsEvent(null, "comic_diary_create");
                    ActivityResultLauncher launcher = activity.resultLauncher;
                    int stability = InspirationSelectImageActivity.DEFAULT_INDEX;
                    // Launching through the activity's resultLauncher delivers the selection
                    // result to the callback that activity registered.
                    launcher.launch(new Intent(activity, InspirationSelectImageActivity.class));
                    return;
                }
            }
        } else {
            InspirationListRef inspirationListRef2 = this.listRef;
            if (inspirationListRef2 != null) {
                inspirationListRef2.activity.finish();
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, replacing all pending bits with 128, which every mask in
            // executeBindings includes.
            this.dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Variable ids 36, 1 and 7 store eventHandler, adapter and listRef and set bits 16, 32 and
        // 64; an unknown id returns false and changes nothing.
        if (36 == i) {
            this.eventHandler = (InspirationListActivity.InspirationListViewModel) obj;
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (1 == i) {
            this.adapter = (InspirationAdapter) obj;
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        } else if (7 != i) {
            return false;
        } else {
            this.listRef = (InspirationListRef) obj;
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
    }
}
