/*
 * Binds the navigation search screen. Two EditTexts are kept in step with observable strings, a
 * history container's visibility follows two observable booleans, and four clickable views send
 * their clicks to a NavigationSearchHolder. Two variables drive it: SearchCallbacks, which holds
 * the observable fields (variable id 36), and the holder (variable id 7). Field changes arrive
 * through onFieldChange and variable changes through setVariable; both only set dirty bits. A
 * later executeBindings pass registers the fields it reads and writes only the views whose masks
 * match. Click and text listeners are attached once, on the full pass that the constructor
 * requests.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.navigation.callback.DispatchingHandler;
import app.navigation.callback.NavSearchCallback;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import dialogue.Runnable_Reload;

import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchHolder;
import com.dravelio.glasses.home.media.DispatchRunnable;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class NavigationSearchActivityBinding extends NavigationSearchBinding implements ItemClickCallback {
    public final PositionClickListener confirmListener;
    public final PositionClickListener closeListener;
    /**
     * Bits 1, 2, 4 and 8 mark changes in the fields registered as local ids 0 to 3 (emptyVisible,
     * primaryInput, hasResults, secondaryInput). Bit 16 marks the callbacks variable, bit 32 the
     * holder and bit 64 a full invalidation. Bits 128 to 1024 are set only on executeBindings'
     * local copy.
     */
    public long dirtyFlags;
    public final PositionClickListener moreListener;
    public final PositionClickListener deleteListener;
    public final NavigationSearchTextListener textChangeListener;
    /**
     * Slots 7 to 13 of the mapped array are found by view id; slots 0 to 6 are the other views the
     * constructor reads by index.
     */
    public static final SparseIntArray VIEW_ID_TO_INDEX = new SparseIntArray();
    public final SearchQueryHandler searchTextWatcher;

    static {
        VIEW_ID_TO_INDEX.put(R.id.navigation_search_activity_view7, 7);
        VIEW_ID_TO_INDEX.put(R.id.dividerBottom, 8);
        VIEW_ID_TO_INDEX.put(R.id.bottomDivider, 9);
        VIEW_ID_TO_INDEX.put(R.id.dividerTop, 10);
        VIEW_ID_TO_INDEX.put(R.id.navigation_search_activity_view11, 11);
        VIEW_ID_TO_INDEX.put(R.id.navigation_search_activity_view12, 12);
        VIEW_ID_TO_INDEX.put(R.id.list, 13);
    }

    public NavigationSearchActivityBinding(View view) {
        this(view, ViewDataBinding.mapBindings(view, 14, null, VIEW_ID_TO_INDEX));
    }

    private NavigationSearchActivityBinding(View view, Object[] views) {
        super(null, view, (LinearLayout) views[5], (View) views[10], (View) views[8], (EditText) views[2], (ImageView) views[1], (ImageView) views[4], (View) views[9], (LinearLayout) views[6], (RecyclerView) views[13], (EditText) views[3]);
        // Text watchers are built after the super call and attached to the two inputs only on the
        // full pass in executeBindings.
        this.searchTextWatcher = new SearchQueryHandler(this);
        this.textChangeListener = new NavigationSearchTextListener(this);
        // Setting all bits and then calling invalidateAll leaves exactly bit 64, so the first pass
        // attaches every listener and refreshes both texts and the history visibility.
        this.dirtyFlags = -1L;

        this.container.setTag(null);
        this.searchInput.setTag(null);
        this.cancelIcon.setTag(null);
        this.micIcon.setTag(null);
        this.historyContainer.setTag(null);
        ((LinearLayout) views[0]).setTag(null);
        this.historyInput.setTag(null);
        setRootTag(view);
        // The numbers 1 to 4 match the callback ids tested in onItemClicked. As wired in
        // executeBindings, 1 is the cancel icon, 2 the mic icon, 3 the container and 4 the history
        // container.
        this.confirmListener = new PositionClickListener(this, 4);
        this.moreListener = new PositionClickListener(this, 2);
        this.closeListener = new PositionClickListener(this, 1);
        this.deleteListener = new PositionClickListener(this, 3);
        invalidateAll();
    }

    @Override // app.click.ItemClickCallback
    public final void onItemClicked(int callbackId) {
        if (callbackId == 1) {
            NavigationSearchHolder holder = this.viewModel;
            if (holder != null) {
                holder.activity.finish();
            }
        } else if (callbackId == 2) {
            NavigationSearchHolder holder2 = this.viewModel;
            if (holder2 != null) {
                // Ids 2 and 3 hand their runnable to the activity's runWithoutSearch instead of
                // running it here; id 3 passes the localized my-location string along with the
                // holder.
                Runnable_Reload runnable_Reload = new Runnable_Reload(holder2, 4);
                int i = NavigationSearchActivity.STATE_NONE;
                holder2.activity.runWithoutSearch(runnable_Reload);
            }
        } else if (callbackId == 3) {
            NavigationSearchHolder holder3 = this.viewModel;
            if (holder3 != null) {
                NavigationSearchActivity activity = holder3.activity;
                String string = activity.getString(R.string.navigation_my_location);
                DispatchRunnable dispatchRunnable = new DispatchRunnable(14, holder3, string);
                int i2 = NavigationSearchActivity.STATE_NONE;
                activity.runWithoutSearch(dispatchRunnable);
            }
        } else if (callbackId == 4) {
            NavigationSearchHolder holder4 = this.viewModel;
            if (holder4 != null) {
                int i3 = NavigationSearchActivity.STATE_NONE;
                NavigationSearchActivity activity2 = holder4.activity;
                // Id 4 asks for confirmation first: a cancelable dialog whose negative button gets
                // a DispatchingHandler and whose positive button gets a NavSearchCallback bound to
                // the activity.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity2);
                alertDialogBuilder.title = activity2.getString(R.string.navigation_clear_history_title);
                alertDialogBuilder.cancelable = true;
                alertDialogBuilder.setNegativeButton(R.string.action_cancel_delete, new DispatchingHandler(5));
                alertDialogBuilder.setPositiveButton(R.string.action_ok, new NavSearchCallback(activity2, 1));
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        String str;
        String str2;
        int i;
        boolean z;
        boolean hidden;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        NavigationSearchActivity.SearchCallbacks searchCallbacks = this.callbacks;
        i = View.VISIBLE;
        // Mask 95 includes every input bit except the holder's 32, so a holder change alone skips
        // all view work.
        if ((j & 95) != 0) {
            boolean searching;
            // Mask 85 (64, 16, 4, 1) covers everything that can change the history visibility: a
            // full pass, new callbacks, hasResults or emptyVisible. The emptyVisible result is
            // recorded as bit 1024 when true and bit 512 when false.
            if ((j & 85) != 0) {
                ObservableField observableField0 = searchCallbacks != null ? searchCallbacks.emptyVisible : null;
                updateRegistration(0, observableField0);
                searching = ViewDataBinding.safeUnbox(observableField0 != null ? (Boolean) observableField0.mValue : null);
                j |= searching ? 1024L : 512L;
            } else {
                searching = false;
            }
            // Mask 82 (64, 16, 2) refreshes the primary text and mask 88 (64, 16, 8) the secondary
            // text. Registering each field under its local id makes its later changes come back
            // through onFieldChange with that id.
            if ((j & 82) != 0) {
                ObservableField observableField = searchCallbacks != null ? searchCallbacks.primaryInput : null;
                updateRegistration(1, observableField);
                str = observableField != null ? (String) observableField.mValue : null;
            } else {
                str = null;
            }
            if ((j & 88) != 0) {
                ObservableField observableField2 = searchCallbacks != null ? searchCallbacks.secondaryInput : null;
                updateRegistration(3, observableField2);
                str2 = (String) (observableField2 != null ? observableField2.mValue : null);
            } else {
                str2 = null;
            }
            z = searching;
        } else {
            str = null;
            str2 = null;
            z = false;
        }
        // hasResults is read and registered only when emptyVisible came out false (bit 512), so
        // while emptyVisible is true its value is not consulted.
        if ((j & 512) != 0) {
            ObservableField observableField3 = searchCallbacks != null ? searchCallbacks.hasResults : null;
            updateRegistration(2, observableField3);
            hidden = !ViewDataBinding.safeUnbox(observableField3 != null ? (Boolean) observableField3.mValue : null);
        } else {
            hidden = false;
        }
        // The confirm layout is hidden while searching or when there is no history.
        if ((j & 85) != 0) {
            // Example: emptyVisible false with hasResults true gives hidden false and
            // View.VISIBLE, while emptyVisible false with hasResults false gives hidden true and
            // View.GONE.
            if (z) {
                hidden = true;
            }
            if ((j & 85) != 0) {
                j |= hidden ? 256L : 128L;
            }
            // hidden gives View.GONE, otherwise View.VISIBLE; searching always gives View.GONE.
            if (hidden) {
                i = View.GONE;
            }
        }
        // Bit 64 comes only from invalidateAll, so listeners and watchers are attached on full
        // passes and are not re-added when a field or variable changes.
        if ((64 & j) != 0) {
            this.container.setOnClickListener(this.deleteListener);
            MediaStabilizeUtils.setTextWatcher(this.searchInput, null, this.searchTextWatcher);
            this.cancelIcon.setOnClickListener(this.closeListener);
            this.micIcon.setOnClickListener(this.moreListener);
            this.historyContainer.setOnClickListener(this.confirmListener);
            MediaStabilizeUtils.setTextWatcher(this.historyInput, null, this.textChangeListener);
        }
        if ((j & 82) != 0) {
            // Writes the observed value into the input; when callbacks or its field is null, null
            // is passed.
            MediaStabilizeUtils.setText(this.searchInput, str);
        }
        if ((j & 85) != 0) {
            this.historyContainer.setVisibility(i);
        }
        if ((j & 88) != 0) {
            MediaStabilizeUtils.setText(this.historyInput, str2);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only fieldId 0 on local ids 0 to 3 marks a bit (1, 2, 4 and 8 respectively) and returns
        // true; any other combination returns false and schedules nothing.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId == 3 && fieldId == 0) {
                        synchronized (this) {
                            this.dirtyFlags |= 8;
                        }
                        return true;
                    }
                } else if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4;
                    }
                    return true;
                }
            } else if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            }
        } else if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 36 stores the callbacks and marks bit 16, and id 7 stores the holder and
        // marks bit 32; other ids return false.
        if (36 == variableId) {
            this.callbacks = (NavigationSearchActivity.SearchCallbacks) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x10;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (7 == variableId) {
            this.viewModel = (NavigationSearchHolder) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x20;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        } else {
            return false;
        }
    }
}
