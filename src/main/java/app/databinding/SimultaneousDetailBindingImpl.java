/*
 * Drives the simultaneous translation detail screen from a view model's observable fields. Field
 * changes arrive in onFieldChange and variable changes in setVariable; each sets a dirty bit, and
 * then executeBindings snapshots the bits, recomputes only the values those bits touch and pushes
 * them to the views. Two codes steer the layout: sessionStatus (0 or 1) picks the tab, and status
 * picks which panel, list and button show within tab 1. Clicks come back through onItemClicked to
 * the ActivityTimestamp held in viewModel.
 */
package app.databinding;

import io.reactivex.rxjava3.observers.DisposableObserver;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;

import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import translation.SimultaneousAdapter;
import app.avi.util.CommonHelpers;
import app.click.PositionClickListener;
import app.click.ItemClickCallback;
import app.delegate.ResultDispatcher;
import app.observable.ObservableValue;
import app.summary.SummaryScenesObserver;
import app.summary.SummaryViewModel;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.audio.translation.simultaneous.activity.ActivityTimestamp;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

/**
 * Binds the simultaneous translation detail screen. The four click listeners carry ids 1-4, and
 * every click arrives in onItemClicked.
 */
public class SimultaneousDetailBindingImpl extends SimultaneousDetailBinding implements ItemClickCallback {

    // Bits 0x1-0x10 track the observed fields, 0x20-0x80 the variables, 0x100 a full rebind.
    public long dirtyFlags = -1L;

    public final ImageView backIcon;

    public final LinearLayout contentLayout;

    public final NestedScrollView scrollContainer;

    public final TextView titleText;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final Button actionButton;

    public final LinearLayout optionLayout;

    public final View dividerView;

    public final LinearLayout modeLayout;

    public final View separatorView;

    public final LinearLayout statusLayout;

    public final TextView subtitleText;

    public final RecyclerView messageList;

    public final LinearLayout footerLayout;

    /**
     * mCallback1-4 are built once in the constructor with ids 1-4 and attached on the first full
     * rebind: 1 to backIcon, 2 to optionLayout, 3 to modeLayout and 4 to actionButton.
     */
    public final PositionClickListener mCallback3;

    public final PositionClickListener mCallback4;

    public final PositionClickListener mCallback1;

    public final PositionClickListener mCallback2;

    /**
     * mapBindings collects the 16 bound views into an array indexed by binding position, and the
     * private constructor unpacks that array.
     */
    public SimultaneousDetailBindingImpl(View rootView) {
        this(rootView, ViewDataBinding.mapBindings(rootView, 16, null, null));
    }

    private SimultaneousDetailBindingImpl(View rootView, Object[] bindings) {
        // Five local field slots, one per observed field: sessionStatus 0, errorText 1, status 2,
        // canStart 3 and sourceText 4, matching the ids that onFieldChange handles.
        super(5, rootView, null);
        ((LinearLayout) bindings[0]).setTag(null);
        // Each view's tag is cleared once the view is captured; bindings[0] is the root layout and
        // gets no field.
        backIcon = (ImageView) bindings[1];
        backIcon.setTag(null);
        contentLayout = (LinearLayout) bindings[10];
        contentLayout.setTag(null);
        scrollContainer = (NestedScrollView) bindings[11];
        scrollContainer.setTag(null);
        titleText = (TextView) bindings[12];
        titleText.setTag(null);
        leftPanel = (LinearLayout) bindings[13];
        leftPanel.setTag(null);
        rightPanel = (LinearLayout) bindings[14];
        rightPanel.setTag(null);
        actionButton = (Button) bindings[15];
        actionButton.setTag(null);
        optionLayout = (LinearLayout) bindings[2];
        optionLayout.setTag(null);
        dividerView = (View) bindings[3];
        dividerView.setTag(null);
        modeLayout = (LinearLayout) bindings[4];
        modeLayout.setTag(null);
        separatorView = (View) bindings[5];
        separatorView.setTag(null);
        statusLayout = (LinearLayout) bindings[6];
        statusLayout.setTag(null);
        subtitleText = (TextView) bindings[7];
        subtitleText.setTag(null);
        messageList = (RecyclerView) bindings[8];
        messageList.setTag(null);
        footerLayout = (LinearLayout) bindings[9];
        footerLayout.setTag(null);
        setRootTag(rootView);
        mCallback3 = new PositionClickListener(this, 3);
        mCallback4 = new PositionClickListener(this, 4);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback2 = new PositionClickListener(this, 2);
        // Sets the full-rebind bit so that the first executeBindings computes every value and
        // attaches the click listeners, which are set only under that bit.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int sourceId) {
        if (sourceId != 1) {
            if (sourceId != 2) {
                if (sourceId != 3) {
                    if (sourceId == 4) {
                        // Id 4 comes from the action button and opens the scene summary.
                        ActivityTimestamp handler = this.viewModel;
                        if (handler != null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // Ignore repeated clicks within 800 ms
                            if (elapsedRealtime - handler.lastTimestamp >= 800L) {
                                // lastTimestamp advances only on accepted clicks, so the window
                                // counts from the last accepted click: clicks at 1000, 1500 and
                                // 1900 ms run the first, ignore the second and run the third,
                                // since 1900 - 1000 = 900.
                                handler.lastTimestamp = elapsedRealtime;
                                SummaryViewModel summaryViewModel = handler.activity.sessionStore;
                                androidx.lifecycle.MutableLiveData summaryData = summaryViewModel.scenesData;
                                // A summary that is already loaded is set again, and no new
                                // load starts.
                                if (summaryData.getValue() != null) {
                                    summaryData.setValue((SummaryScenesInfo) summaryData.getValue());
                                    return;
                                }
                                DisposableObserver loadDisposable = summaryViewModel.errorRequest;
                                // A load starts only when no earlier observer is stored or the
                                // stored one has been disposed; while a load is running, further
                                // clicks do nothing.
                                if (loadDisposable == null || loadDisposable.isDisposed()) {
                                    ResultDispatcher task = new ResultDispatcher(summaryViewModel, 15);
                                    // ResultDispatcher, built with the view model and 15, is the
                                    // emitting source; it runs on the io scheduler and its results
                                    // reach the observer on the main thread.
                                    Observable source = Observable.create(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                                    SummaryScenesObserver observer = new SummaryScenesObserver(summaryViewModel);
                                    source.subscribe(observer);
                                    // The observer is stored in errorRequest so the check above
                                    // can tell whether this load is still running.
                                    summaryViewModel.errorRequest = observer;
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    ActivityTimestamp handler = this.viewModel;
                    if (handler != null) {
                        // Id 3 selects tab 1: the mode the panels and indicators show.
                        handler.activity.viewModel.sessionStatus.set(1);
                        return;
                    }
                }
            } else {
                ActivityTimestamp handler = this.viewModel;
                if (handler != null) {
                    // Id 2 selects tab 0: the mode the panels and indicators show.
                    handler.activity.viewModel.sessionStatus.set(0);
                    return;
                }
            }
        } else {
            ActivityTimestamp handler = this.viewModel;
            if (handler != null) {
                // Id 1 comes from the back icon and closes the activity.
                handler.activity.finish();
            }
        }
    }

    @Override
    public final void executeBindings() {
        // Takes and clears the flags under the lock, so a change that arrives while binding runs
        // sets new bits for the next pass instead of being lost.
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0L;
        }
        // activity and adapter are read once into locals, so a setVariable during this pass cannot
        // mix old and new objects within it.
        SimultaneousDetailActivity.SimultaneousViewModel activityModel = this.activity;
        SimultaneousAdapter adapterValue = this.adapter;
        String sourceTextValue = null;
        ObservableValue statusField = null;
        int sessionIdle;
        int dividerVisibility;
        String errorTextValue;
        Integer statusValue;
        int titleVisibility;
        boolean buttonEnabled;
        int statusLayoutVisibility;
        int scrollVisibility;
        int separatorVisibility;
        int sessionActive;
        // 0x13f covers the five field bits, the activity variable and a full rebind; a change to
        // the adapter alone skips this block and only resets the adapter.
        if ((0x13fL & dirty) != 0L) {
            long sessionDirty = dirty & 0x125L;
            if (sessionDirty != 0L) {
                ObservableField sessionStatusField;
                if (activityModel != null) {
                    sessionStatusField = activityModel.sessionStatus;
                } else {
                    sessionStatusField = null;
                }
                // Slot 0 is the localFieldId that onFieldChange maps to flag 0x1, so later changes
                // of sessionStatus come back as that bit.
                updateRegistration(0, sessionStatusField);
                int sessionStatusValue = ViewDataBinding.safeUnbox(sessionStatusField != null ? (Integer) sessionStatusField.mValue : null);
                // sessionStatus 0 marks the first tab (sessionIdle) and 1 the second
                // (sessionActive); any other value sets neither.
                if (sessionStatusValue == 0) {
                    sessionIdle = 1;
                } else {
                    sessionIdle = 0;
                }
                if (sessionStatusValue == 1) {
                    sessionActive = 1;
                } else {
                    sessionActive = 0;
                }
                if (sessionDirty != 0L) {
                    // The high bits ORed in from here on record which side of each condition was
                    // taken; later blocks test them and compute only the status comparisons that
                    // the chosen branch needs. For example, sessionActive sets the bits that let
                    // the block below compare status with 10, 11, 12 and 13.
                    dirty |= sessionIdle != 0 ? 16384L : 8192L;
                }
                if ((dirty & 0x121L) != 0L) {
                    dirty |= sessionIdle != 0 ? 4398046511104L : 2199023255552L;
                }
                if ((dirty & 0x121L) != 0L) {
                    dirty |= sessionActive != 0 ? 67371008L : 33685504L;
                }
                if ((dirty & 0x125L) != 0L) {
                    dirty |= sessionActive != 0 ? 17868422905856L : 8934211452928L;
                }
                if ((dirty & 0x121L) != 0L) {
                    // VISIBLE when the session status is 0, else INVISIBLE, which keeps
                    // the space. The scroll view uses GONE and drops it.
                    dividerVisibility = sessionIdle != 0 ? View.VISIBLE : View.INVISIBLE;
                    scrollVisibility = sessionActive != 0 ? View.VISIBLE : View.GONE;
                    // The separator follows tab 1 like the scroll view, but because it becomes
                    // INVISIBLE when hidden it keeps its space.
                    separatorVisibility = sessionActive != 0 ? View.VISIBLE : View.INVISIBLE;
                } else {
                    // The VISIBLE defaults in this and the other else branches are never applied,
                    // because each setter at the end is gated on the same mask that chose the
                    // branch.
                    dividerVisibility = View.VISIBLE;
                    scrollVisibility = View.VISIBLE;
                    separatorVisibility = View.VISIBLE;
                }
            } else {
                dividerVisibility = View.VISIBLE;
                sessionActive = 0;
                sessionIdle = 0;
                scrollVisibility = View.VISIBLE;
                separatorVisibility = View.VISIBLE;
            }
            if ((dirty & 0x122L) != 0L) {
                ObservableField errorTextField;
                if (activityModel != null) {
                    errorTextField = activityModel.errorText;
                } else {
                    errorTextField = null;
                }
                // errorText's value is later rendered into titleText as markdown, while status
                // decides separately whether titleText shows.
                updateRegistration(1, errorTextField);
                if (errorTextField != null) {
                    errorTextValue = (String) errorTextField.mValue;
                } else {
                    errorTextValue = null;
                }
            } else {
                errorTextValue = null;
            }
            long statusDirty = dirty & 0x124L;
            if (statusDirty != 0L) {
                if (activityModel != null) {
                    statusField = activityModel.status;
                } else {
                    statusField = null;
                }
                updateRegistration(2, statusField);
                if (statusField != null) {
                    statusValue = (Integer) statusField.mValue;
                } else {
                    statusValue = null;
                }
                int isStatus14;
                // titleText is VISIBLE only for status 14 and GONE for every other code.
                if (ViewDataBinding.safeUnbox(statusValue) == 14) {
                    isStatus14 = 1;
                } else {
                    isStatus14 = 0;
                }
                if (statusDirty != 0L) {
                    dirty |= isStatus14 != 0 ? 1099511627776L : 549755813888L;
                }
                if (isStatus14 == 0) {
                    titleVisibility = View.GONE;
                } else {
                    titleVisibility = View.VISIBLE;
                }
            } else {
                statusField = null;
                statusValue = null;
                titleVisibility = View.VISIBLE;
            }
            long canStartDirty = dirty & 0x128L;
            if (canStartDirty != 0L) {
                ObservableField canStartField;
                if (activityModel != null) {
                    canStartField = activityModel.canStart;
                } else {
                    canStartField = null;
                }
                updateRegistration(3, canStartField);
                boolean canStartValue = ViewDataBinding.safeUnbox(canStartField != null ? (Boolean) canStartField.mValue : null);
                if (canStartDirty != 0L) {
                    dirty |= canStartValue ? 70368744177664L : 35184372088832L;
                }
                // The two values move in opposite directions: canStart true shows statusLayout and
                // disables actionButton, and canStart false hides statusLayout and enables the
                // button.
                buttonEnabled = !canStartValue;
                if (!canStartValue) {
                    statusLayoutVisibility = View.GONE;
                } else {
                    statusLayoutVisibility = View.VISIBLE;
                }
            } else {
                buttonEnabled = false;
                statusLayoutVisibility = View.VISIBLE;
            }
            if ((dirty & 0x130L) != 0L) {
                ObservableField sourceTextField;
                if (activityModel != null) {
                    sourceTextField = activityModel.sourceText;
                } else {
                    sourceTextField = null;
                }
                // sourceText goes to subtitleText; when the field is null, sourceTextValue stays
                // null.
                updateRegistration(4, sourceTextField);
                if (sourceTextField != null) {
                    sourceTextValue = (String) sourceTextField.mValue;
                }
            }
        } else {
            errorTextValue = null;
            sourceTextValue = null;
            statusValue = null;
            dividerVisibility = View.VISIBLE;
            scrollVisibility = View.VISIBLE;
            sessionActive = 0;
            titleVisibility = View.VISIBLE;
            buttonEnabled = false;
            statusLayoutVisibility = View.VISIBLE;
            separatorVisibility = View.VISIBLE;
            sessionIdle = 0;
        }
        int isStatus12;
        int isStatus10;
        int isStatus11;
        ObservableField statusObservable;
        int isStatus13;
        // Runs only when a branch bit from above asks for a status comparison; each test below
        // also checks its own bit, so a code is compared only where the result is used.
        if ((dirty & 0x104051002000L) != 0L) {
            if (activityModel != null) {
                statusObservable = activityModel.status;
            } else {
                statusObservable = statusField;
            }
            // status is registered in slot 2 again here because this block can run when the 0x124
            // block above did not, for example when only sessionStatus changed.
            updateRegistration(2, statusObservable);
            if (statusObservable != null) {
                statusValue = (Integer) statusObservable.mValue;
            }
            int statusCode = ViewDataBinding.safeUnbox(statusValue);
            if ((dirty & 0x4000000000L) != 0L && statusCode == 13) {
                isStatus13 = 1;
            } else {
                isStatus13 = 0;
            }
            if ((dirty & 0x10000000L) != 0L && statusCode == 12) {
                isStatus12 = 1;
            } else {
                isStatus12 = 0;
            }
            if ((dirty & 0x100001002000L) != 0L) {
                if (statusCode == 10) {
                    isStatus10 = 1;
                } else {
                    isStatus10 = 0;
                }
                if ((dirty & 0x100000000000L) != 0L) {
                    if (isStatus10 != 0) {
                        dirty |= 0x1000000000L;
                    } else {
                        dirty |= 0x800000000L;
                    }
                }
            } else {
                isStatus10 = 0;
            }
            if ((dirty & 0x40000000L) != 0L) {
                isStatus11 = statusCode == 11 ? 1 : 0;
            } else {
                isStatus11 = 0;
            }
        } else {
            isStatus11 = 0;
            isStatus12 = 0;
            isStatus10 = 0;
            statusObservable = statusField;
            isStatus13 = 0;
        }
        // Combines the two codes for tab 1: each panel needs sessionActive and one status code,
        // with contentLayout on 11, leftPanel on 12, rightPanel on 13 and footerLayout on 10. In
        // tab 0, or for any other sessionStatus, all four are GONE.
        long activeDirty = dirty & 0x125L;
        int idleOrStatus10;
        int contentVisibility;
        int rightPanelVisibility;
        int leftPanelVisibility;
        int footerVisibility;
        if (activeDirty != 0L) {
            if (sessionIdle != 0) {
                // idleOrStatus10 is set for tab 0 or for status 10, and it decides the message
                // list below.
                idleOrStatus10 = 1;
            } else {
                idleOrStatus10 = isStatus10;
            }
            int activeStatus10;
            if (sessionActive != 0) {
                activeStatus10 = isStatus10;
            } else {
                activeStatus10 = 0;
            }
            // Outside tab 1, isStatus12 is forced to 0, so leftPanel hides even when status is 12.
            if (sessionActive == 0) {
                isStatus12 = 0;
            }
            int activeStatus11;
            if (sessionActive != 0) {
                activeStatus11 = isStatus11;
            } else {
                activeStatus11 = 0;
            }
            int activeStatus13;
            if (sessionActive != 0) {
                activeStatus13 = isStatus13;
            } else {
                activeStatus13 = 0;
            }
            if (activeDirty != 0L) {
                if (idleOrStatus10 != 0) {
                    dirty |= 0x100000L;
                } else {
                    dirty |= 0x80000L;
                }
            }
            if ((dirty & 0x125L) != 0L) {
                dirty |= activeStatus10 != 0 ? 4194304L : 2097152L;
            }
            if ((dirty & 0x125L) != 0L) {
                dirty |= isStatus12 != 0 ? 4096L : 2048L;
            }
            if ((dirty & 0x125L) != 0L) {
                dirty |= activeStatus11 != 0 ? 65536L : 32768L;
            }
            contentVisibility = activeStatus11 != 0 ? View.VISIBLE : View.GONE;
            // Example: sessionStatus 1 with status 13 makes rightPanel VISIBLE and contentLayout,
            // leftPanel and footerLayout GONE.
            rightPanelVisibility = activeStatus13 != 0 ? View.VISIBLE : View.GONE;
            dirty = (dirty & 0x125L) != 0L ? dirty | (activeStatus13 != 0 ? 17179869184L : 8589934592L) : dirty;
            leftPanelVisibility = isStatus12 != 0 ? View.VISIBLE : View.GONE;
            footerVisibility = activeStatus10 != 0 ? View.VISIBLE : View.GONE;
        } else {
            leftPanelVisibility = View.VISIBLE;
            footerVisibility = View.VISIBLE;
            contentVisibility = View.VISIBLE;
            rightPanelVisibility = View.VISIBLE;
            idleOrStatus10 = 0;
        }
        // Compares status with 13 and 11 where the earlier block skipped it: 0x800000000 marks tab
        // 1 with a status other than 10, and 0x80000 marks a state that is neither tab 0 nor
        // status 10.
        if ((dirty & 0x800080000L) != 0L) {
            if (activityModel != null) {
                statusObservable = activityModel.status;
            }
            updateRegistration(2, statusObservable);
            int statusCode = ViewDataBinding.safeUnbox(statusObservable != null ? (Integer) statusObservable.mValue : statusValue);
            if ((dirty & 0x800000000L) != 0L) {
                if (statusCode == 13) {
                    isStatus13 = 1;
                } else {
                    isStatus13 = 0;
                }
            }
            if ((dirty & 0x80000L) != 0L) {
                isStatus11 = statusCode == 11 ? 1 : 0;
            }
        }
        long listDirty = dirty & 0x125L;
        int listVisibility;
        if (listDirty != 0L) {
            // messageList shows in tab 0 or for status 10 or 11, and is GONE otherwise; for
            // example, sessionStatus 1 with status 12 hides it, while sessionStatus 1 with status
            // 11 shows it.
            if (idleOrStatus10 != 0) {
                isStatus11 = 1;
            }
            listVisibility = isStatus11 != 0 ? View.VISIBLE : View.GONE;
            dirty = listDirty != 0L ? dirty | (isStatus11 != 0 ? 1024L : 512L) : dirty;
        } else {
            listVisibility = View.VISIBLE;
        }
        // actionButton shows only in tab 1 with status 10 or 13: status 10 is folded into
        // isStatus13 here, and the check below clears it outside tab 1.
        if ((dirty & 0x100000000000L) != 0L) {
            if (isStatus10 != 0) {
                isStatus13 = 1;
            }
        } else {
            isStatus13 = 0;
        }
        long buttonDirty = dirty & 0x125L;
        int actionButtonVisibility;
        if (buttonDirty != 0L) {
            if (sessionActive == 0) {
                isStatus13 = 0;
            }
            if (buttonDirty != 0L) {
                dirty |= isStatus13 != 0 ? 4294967296L : 2147483648L;
            }
            actionButtonVisibility = isStatus13 != 0 ? View.VISIBLE : View.GONE;
        } else {
            actionButtonVisibility = View.VISIBLE;
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll
        // guarantees on the first pass; the listener objects never change afterwards.
        if ((dirty & 0x100L) != 0L) {
            backIcon.setOnClickListener(mCallback1);
            actionButton.setOnClickListener(mCallback4);
            optionLayout.setOnClickListener(mCallback2);
            modeLayout.setOnClickListener(mCallback3);
        }
        // These six visibilities depend on sessionStatus and status together, so they share the
        // 0x125 mask.
        if ((dirty & 0x125L) != 0L) {
            contentLayout.setVisibility(contentVisibility);
            leftPanel.setVisibility(leftPanelVisibility);
            rightPanel.setVisibility(rightPanelVisibility);
            actionButton.setVisibility(actionButtonVisibility);
            messageList.setVisibility(listVisibility);
            footerLayout.setVisibility(footerVisibility);
        }
        if ((dirty & 0x121L) != 0L) {
            scrollContainer.setVisibility(scrollVisibility);
            dividerView.setVisibility(dividerVisibility);
            separatorView.setVisibility(separatorVisibility);
        }
        if ((dirty & 0x122L) != 0L) {
            CommonHelpers.setMarkdownText(this.titleText, errorTextValue);
        }
        if ((dirty & 0x124L) != 0L) {
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirty & 0x128L) != 0L) {
            actionButton.setEnabled(buttonEnabled);
            statusLayout.setVisibility(statusLayoutVisibility);
        }
        if ((dirty & 0x130L) != 0L) {
            MediaStabilizeUtils.setText(subtitleText, sourceTextValue);
        }
        // 0x40 is the adapter variable and 0x100 a full rebind; a null adapter detaches the
        // current one from the RecyclerView.
        if ((dirty & 0x140L) != 0L) {
            messageList.setAdapter(adapterValue);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit reports pending work, including the bit from setVariable(7, ...), which
            // no view reads.
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces the flags instead of ORing them in, which is enough because 0x100 is part
            // of every low-bit mask that executeBindings tests, so all values are recomputed.
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Slots 0 to 4 map to bits 0x1 to 0x10 in the order used by updateRegistration; only
        // fieldId 0 marks work, and any other fieldId or slot returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId == 4) {
                            ObservableValue observable = (ObservableValue) object;
                            if (fieldId == 0) {
                                synchronized (this) {
                                    dirtyFlags |= 0x10L;
                                    return true;
                                }
                            }
                        }
                    } else {
                        ObservableValue observable = (ObservableValue) object;
                        if (fieldId == 0) {
                            synchronized (this) {
                                dirtyFlags |= 8L;
                                return true;
                            }
                        }
                    }
                } else {
                    ObservableValue observable = (ObservableValue) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            dirtyFlags |= 4L;
                            return true;
                        }
                    }
                }
            } else {
                ObservableValue observable = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                        return true;
                    }
                }
            }
        } else {
            ObservableValue observable = (ObservableValue) object;
            if (fieldId == 0) {
                synchronized (this) {
                    dirtyFlags |= 1L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Each known id stores the value, sets its bit, notifies listeners and requests a rebind;
        // unknown ids return false and change nothing.
        if (36 == variableId) {
            // The activity bit 0x20 feeds every field-driven value, since all five fields are read
            // from this object.
            activity = (SimultaneousDetailActivity.SimultaneousViewModel) value;
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == variableId) {
            adapter = (SimultaneousAdapter) value;
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            // The viewModel bit 0x80 is in none of the masks that executeBindings tests, so a new
            // value changes no view; viewModel is read only when a click arrives.
            viewModel = (ActivityTimestamp) value;
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
