/*
 * Binds a download row to a MediaDownloadView.MediaDownloadState held in listener and a
 * MediaDownloadClickListener held in state. setListener, setState and the ten onChangeListener
 * handlers OR bits into mDirtyFlags under the object lock and request a rebind. executeBindings
 * then takes and clears those bits, rereads and re-registers only the fields whose own bit, the
 * listener bit or the full-rebind bit is set, and writes the results to views. downloadState picks
 * which of five containers is shown, connectionState sets the alpha of the two tap targets, and
 * taps reach onItemClicked, which reads state at tap time.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadClickListener;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import mediadownload.DownloadState;
import mediadownload.OnMediaImportClickListener;
import app.observable.ObservableValue;

/**
 * Binds one download row: five state pages, several texts, a progress bar and two tap targets. Ten
 * observed fields come from listener, and taps are routed through state.
 */
public class MediaDownloadItemBinding extends MediaDownloadBinding implements ItemClickCallback {

  /**
   * Gives the views that have ids but no binding expression their slots, 14 to 25, in the array
   * built by mapBindings; the lower slots hold the views this class clears tags on and binds.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.media_download_item_view14, 14);
    sViewsWithIds.put(R.id.badgeView, 15);
    sViewsWithIds.put(R.id.loopAnim, 16);
    sViewsWithIds.put(R.id.percentText, 17);
    sViewsWithIds.put(R.id.media_download_item_view18, 18);
    sViewsWithIds.put(R.id.thumbView, 19);
    sViewsWithIds.put(R.id.startAnim, 20);
    sViewsWithIds.put(R.id.media_download_item_subtitle_text, 21);
    sViewsWithIds.put(R.id.media_download_item_title_text, 22);
    sViewsWithIds.put(R.id.media_download_item_view23, 23);
    sViewsWithIds.put(R.id.media_download_item_view24, 24);
    sViewsWithIds.put(R.id.media_download_item_view25, 25);
  }
  // dirty bits: 0x1-0x200 fields of the listener, 0x400 listener, 0x800 state, 0x1000 full rebind
  public long mDirtyFlags = -1L;
  // views
  public final LinearLayout mboundView1;
  /**
   * Together with mboundView1, the containers mboundView4, 6, 10 and 12 are the five pages
   * switched by downloadState: FOUND shows 1, CONNECT 4, DOWNLOAD 6, SUCCESS 10 and FAIL 12.
   */
  public final ConstraintLayout mboundView10;
  public final TextView mboundView11;
  public final LinearLayout mboundView12;
  /**
   * mboundView13 and mboundView3 are the two tap targets; both take the alpha derived from
   * connectionState and receive mCallback20 and mCallback21 respectively.
   */
  public final ImageView mboundView13;
  public final TextView mboundView2;
  public final TextView mboundView3;
  public final ConstraintLayout mboundView4;
  public final ConstraintLayout mboundView6;
  // listeners
  public final PositionClickListener mCallback20;
  /**
   * mCallback20 reports source id 2, for taps on mboundView13, and mCallback21 reports source id
   * 1, for taps on mboundView3; onItemClicked branches on exactly these two ids.
   */
  public final PositionClickListener mCallback21;

  public MediaDownloadItemBinding(View view) {
    // The array has 26 slots, indices 0 to 25, which covers every index this class reads, the
    // highest being 25.
    this(view, ViewDataBinding.mapBindings(view, 26, null, sViewsWithIds));
  }
  private MediaDownloadItemBinding(View root, Object[] bindings) {
    // Slots 19, 15, 20, 16, 7, 22, 21, 8, 5, 9 and 17 go to the superclass in that order; each
    // cast throws ClassCastException if the layout holds a different view type at that slot.
    super(null, root
        , (ImageView) bindings[19]
        , (ImageView) bindings[15]
        , (LottieAnimationView) bindings[20]
        , (LottieAnimationView) bindings[16]
        , (ProgressBar) bindings[7]
        , (TextView) bindings[22]
        , (TextView) bindings[21]
        , (TextView) bindings[8]
        , (TextView) bindings[5]
        , (TextView) bindings[9]
        , (TextView) bindings[17]
        );
    // these bound views are only type-checked, nothing keeps them
    FrameLayout frameLayout18 = (FrameLayout) bindings[18];
    FrameLayout frameLayout14 = (FrameLayout) bindings[14];
    ImageView imageView23 = (ImageView) bindings[23];
    TextView textView25 = (TextView) bindings[25];
    TextView textView24 = (TextView) bindings[24];
    ((FrameLayout) bindings[0]).setTag(null);
    mboundView1 = (LinearLayout) bindings[1];
    mboundView1.setTag(null);
    mboundView10 = (ConstraintLayout) bindings[10];
    mboundView10.setTag(null);
    mboundView11 = (TextView) bindings[11];
    mboundView11.setTag(null);
    mboundView12 = (LinearLayout) bindings[12];
    mboundView12.setTag(null);
    mboundView13 = (ImageView) bindings[13];
    mboundView13.setTag(null);
    mboundView2 = (TextView) bindings[2];
    mboundView2.setTag(null);
    mboundView3 = (TextView) bindings[3];
    mboundView3.setTag(null);
    mboundView4 = (ConstraintLayout) bindings[4];
    mboundView4.setTag(null);
    mboundView6 = (ConstraintLayout) bindings[6];
    mboundView6.setTag(null);
    this.progressBar.setTag(null);
    this.sizeText.setTag(null);
    this.statusText.setTag(null);
    this.speedText.setTag(null);
    setRootTag(root);
    // listeners
    mCallback20 = new PositionClickListener(this, 2);
    mCallback21 = new PositionClickListener(this, 1);
    // invalidateAll sets only 0x1000, and every mask in executeBindings contains that bit, so the
    // first pass fills every view and attaches both click listeners.
    invalidateAll();
  }
  @Override
  public final void invalidateAll() {
    synchronized(this) {
      // Assigns instead of OR-ing; any bits replaced here are still covered, because every update
      // in executeBindings also fires on 0x1000.
      mDirtyFlags = 0x1000L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true from any setter or field change until executeBindings has taken and zeroed the
      // flags.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
    // localFieldId is the slot passed to updateRegistration in executeBindings, 0 for hintText up
    // to 9 for progressMax; any other id returns false and marks nothing.
    switch (localFieldId) {
      case 0 :
        return onChangeListenerHintText((ObservableValue) object, fieldId);
      case 1 :
        return onChangeListenerProgressValue((ObservableValue) object, fieldId);
      case 2 :
        return onChangeListenerSpeedLabel((ObservableValue) object, fieldId);
      case 3 :
        return onChangeListenerDownloadState((ObservableValue) object, fieldId);
      case 4 :
        return onChangeListenerVisibleFlag((ObservableValue) object, fieldId);
      case 5 :
        return onChangeListenerConnectionState((ObservableValue) object, fieldId);
      case 6 :
        return onChangeListenerTitleText((ObservableValue) object, fieldId);
      case 7 :
        return onChangeListenerDetailText((ObservableValue) object, fieldId);
      case 8 :
        return onChangeListenerProgressLabel((ObservableValue) object, fieldId);
      case 9 :
        return onChangeListenerProgressMax((ObservableValue) object, fieldId);
    }
    return false;
  }
  // field id 0 stands for a change of all properties
  private boolean onChangeListenerHintText(ObservableValue ListenerHintText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerProgressValue(ObservableValue ListenerProgressValue, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerSpeedLabel(ObservableValue ListenerSpeedLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x8 drives the visibility of all five state pages in executeBindings.
   */
  private boolean onChangeListenerDownloadState(ObservableValue ListenerDownloadState, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x10 drives only the visibility of speedText.
   */
  private boolean onChangeListenerVisibleFlag(ObservableValue ListenerVisibleFlag, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  /**
   * Bit 0x20 drives the alpha of mboundView13 and mboundView3.
   */
  private boolean onChangeListenerConnectionState(ObservableValue ListenerConnectionState, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerTitleText(ObservableValue ListenerTitleText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerDetailText(ObservableValue ListenerDetailText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerProgressLabel(ObservableValue ListenerProgressLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeListenerProgressMax(ObservableValue ListenerProgressMax, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    // Any other id returns false and leaves both variables untouched; a value of the wrong type
    // throws ClassCastException from the cast.
    boolean variableSet = true;
    // 36: listener, 7: state
    if (36 == variableId) {
      setListener((MediaDownloadView.MediaDownloadState) variable);
    }
    else if (7 == variableId) {
      setState((MediaDownloadClickListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setState(MediaDownloadClickListener state) {
    // No mask in executeBindings contains 0x800, so a new state changes no view; it takes effect
    // through onItemClicked, which reads this.state on each tap.
    this.state = state;
    synchronized(this) {
      mDirtyFlags |= 0x800L;
    }
    notifyPropertyChanged(7);
    requestRebind();
  }
  @Override
  public final void setListener(MediaDownloadView.MediaDownloadState listener) {
    // Bit 0x400 is part of all ten field masks, for example 0x1401 for hintText and 0x1600 for
    // progressMax, so a new listener makes the next pass reread and re-register every field.
    this.listener = listener;
    synchronized(this) {
      mDirtyFlags |= 0x400L;
    }
    notifyPropertyChanged(36);
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Copying and zeroing under the lock means a change arriving during this pass sets fresh
      // bits for the next rebind instead of being cleared unseen.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    MediaDownloadView.MediaDownloadState listener = this.listener;
    Integer nullInteger = null;
    String hintTextGetValue;
    int progressValueGetValue;
    int downloadStateVisibleConnectPage;
    int downloadStateVisibleCompletePage;
    int downloadStateVisibleErrorPage;
    int downloadStateVisibleDownloadPage;
    int visibleFlagViewVISIBLEViewGONE;
    float transparentFlagFloat;
    String titleTextGetValue;
    int progressMaxGetValue;
    String detailTextGetValue;
    String speedLabelGetValue;
    int downloadStateVisibleInfoPage;
    String progressLabelGetValue;

    // Runs only if a field bit, the listener bit or the full-rebind bit is set; a change to state
    // alone falls through to the else branch and then matches no update below.
    if ((dirtyFlags & 0x17ffL) != 0L) {
      // Each block uses its own bit plus 0x1000 and 0x400: 0x1401 is 0x1000 | 0x400 | 0x1, so
      // hintText is reread on its own change, a new listener or a full rebind.
      if ((dirtyFlags & 0x1401L) != 0L) {
        ObservableField hintTextField;
        if (listener != null) {
          hintTextField = listener.hintText;
        } else {
          hintTextField = null;
        }
        // Registers slot 0 against the field object currently found, which is null without a
        // listener, so later changes to that field reach onFieldChange case 0 and follow a
        // replaced listener.
        updateRegistration(0, hintTextField);
        if (hintTextField != null) {
          // mValue is read directly and cast; a value of another type throws ClassCastException
          // here.
          hintTextGetValue = (String) hintTextField.mValue;
        } else {
          hintTextGetValue = null;
        }
      } else {
        hintTextGetValue = null;
      }
      if ((dirtyFlags & 0x1402L) != 0L) {
        ObservableField progressValueField;
        if (listener != null) {
          progressValueField = listener.progressValue;
        } else {
          progressValueField = null;
        }
        updateRegistration(1, progressValueField);
        // With no listener or field, null is handed to safeUnbox instead of a value.
        progressValueGetValue = ViewDataBinding.safeUnbox(progressValueField != null ? (Integer) progressValueField.mValue : null);
      } else {
        progressValueGetValue = 0;
      }
      if ((dirtyFlags & 0x1404L) != 0L) {
        ObservableField speedLabelField;
        if (listener != null) {
          speedLabelField = listener.speedLabel;
        } else {
          speedLabelField = null;
        }
        updateRegistration(2, speedLabelField);
        if (speedLabelField != null) {
          speedLabelGetValue = (String) speedLabelField.mValue;
        } else {
          speedLabelGetValue = null;
        }
      } else {
        speedLabelGetValue = null;
      }
      long downloadStateDirty = dirtyFlags & 0x1408L;
      if (downloadStateDirty != 0L) {
        ObservableField downloadStateField;
        if (listener != null) {
          downloadStateField = listener.downloadState;
        } else {
          downloadStateField = null;
        }
        updateRegistration(3, downloadStateField);
        DownloadState downloadStateGetValue;
        if (downloadStateField != null) {
          downloadStateGetValue = (DownloadState) downloadStateField.mValue;
        } else {
          downloadStateGetValue = null;
        }
        // A null state, which is also what a missing listener or field yields, matches none of the
        // five constants, so all five pages become GONE.
        boolean listenerDownloadStateFOUND = downloadStateGetValue == DownloadState.FOUND;
        boolean listenerDownloadStateCONNECT = downloadStateGetValue == DownloadState.CONNECT;
        boolean listenerDownloadStateSUCCESS = downloadStateGetValue == DownloadState.SUCCESS;
        boolean listenerDownloadStateFAIL = downloadStateGetValue == DownloadState.FAIL;
        boolean listenerDownloadStateDOWNLOAD = downloadStateGetValue == DownloadState.DOWNLOAD;
        if (downloadStateDirty != 0L) {
          dirtyFlags |= listenerDownloadStateFOUND ? 0x1000000L : 0x800000L;
        }
        if ((dirtyFlags & 0x1408L) != 0L) {
          dirtyFlags |= listenerDownloadStateCONNECT ? 0x400000L : 0x200000L;
        }
        if ((dirtyFlags & 0x1408L) != 0L) {
          dirtyFlags |= listenerDownloadStateSUCCESS ? 0x10000L : 0x8000L;
        }
        if ((dirtyFlags & 0x1408L) != 0L) {
          dirtyFlags |= listenerDownloadStateFAIL ? 0x4000L : 0x2000L;
        }
        if ((dirtyFlags & 0x1408L) != 0L) {
          dirtyFlags |= listenerDownloadStateDOWNLOAD ? 0x4000000L : 0x2000000L;
        }
        // Example: DOWNLOAD gives VISIBLE only to downloadStateVisibleDownloadPage, so mboundView6
        // shows and mboundView1, 4, 10 and 12 are GONE.
        downloadStateVisibleInfoPage = listenerDownloadStateFOUND ? View.VISIBLE : View.GONE;
        downloadStateVisibleConnectPage = listenerDownloadStateCONNECT ? View.VISIBLE : View.GONE;
        downloadStateVisibleCompletePage = listenerDownloadStateSUCCESS ? View.VISIBLE : View.GONE;
        downloadStateVisibleErrorPage = listenerDownloadStateFAIL ? View.VISIBLE : View.GONE;
        downloadStateVisibleDownloadPage = listenerDownloadStateDOWNLOAD ? View.VISIBLE : View.GONE;
      } else {
        // These defaults never reach a view: the page update below uses the same 0x1408 mask, so
        // when this branch runs the pages keep their current visibility.
        downloadStateVisibleInfoPage = View.VISIBLE;
        downloadStateVisibleConnectPage = View.VISIBLE;
        downloadStateVisibleCompletePage = View.VISIBLE;
        downloadStateVisibleErrorPage = View.VISIBLE;
        downloadStateVisibleDownloadPage = View.VISIBLE;
      }
      long visibleFlagDirty = dirtyFlags & 0x1410L;
      if (visibleFlagDirty != 0L) {
        ObservableField visibleFlagField;
        if (listener != null) {
          visibleFlagField = listener.visibleFlag;
        } else {
          visibleFlagField = null;
        }
        updateRegistration(4, visibleFlagField);
        boolean visibleFlag = ViewDataBinding.safeUnbox(visibleFlagField != null ? (Boolean) visibleFlagField.mValue : null);
        if (visibleFlagDirty != 0L) {
          dirtyFlags |= visibleFlag ? 0x100000L : 0x80000L;
        }
        // true shows speedText, false sets it to GONE so it also takes no layout space.
        visibleFlagViewVISIBLEViewGONE = visibleFlag ? View.VISIBLE : View.GONE;
      } else {
        visibleFlagViewVISIBLEViewGONE = View.VISIBLE;
      }
      long connectionStateDirty = dirtyFlags & 0x1420L;
      if (connectionStateDirty != 0L) {
        ObservableField connectionStateField;
        if (listener != null) {
          connectionStateField = listener.connectionState;
        } else {
          connectionStateField = null;
        }
        updateRegistration(5, connectionStateField);
        boolean connectionState = ViewDataBinding.safeUnbox(connectionStateField != null ? (Boolean) connectionStateField.mValue : null);
        if (connectionStateDirty != 0L) {
          dirtyFlags |= connectionState ? 0x40000L : 0x20000L;
        }
        // A connected row shows both tap targets fully opaque and a disconnected row at half
        // alpha; the 0.0f in the else branch is never applied because the alpha update shares the
        // 0x1420 mask.
        transparentFlagFloat = connectionState ? 1.0f : 0.5f;
      } else {
        transparentFlagFloat = 0.0f;
      }
      if ((dirtyFlags & 0x1440L) != 0L) {
        ObservableField titleTextField;
        if (listener != null) {
          titleTextField = listener.titleText;
        } else {
          titleTextField = null;
        }
        updateRegistration(6, titleTextField);
        if (titleTextField != null) {
          titleTextGetValue = (String) titleTextField.mValue;
        } else {
          titleTextGetValue = null;
        }
      } else {
        titleTextGetValue = null;
      }
      if ((dirtyFlags & 0x1480L) != 0L) {
        ObservableField detailTextField;
        if (listener != null) {
          detailTextField = listener.detailText;
        } else {
          detailTextField = null;
        }
        updateRegistration(7, detailTextField);
        if (detailTextField != null) {
          detailTextGetValue = (String) detailTextField.mValue;
        } else {
          detailTextGetValue = null;
        }
      } else {
        detailTextGetValue = null;
      }
      if ((dirtyFlags & 0x1500L) != 0L) {
        ObservableField progressLabelField;
        if (listener != null) {
          progressLabelField = listener.progressLabel;
        } else {
          progressLabelField = null;
        }
        updateRegistration(8, progressLabelField);
        if (progressLabelField != null) {
          progressLabelGetValue = (String) progressLabelField.mValue;
        } else {
          progressLabelGetValue = null;
        }
      } else {
        progressLabelGetValue = null;
      }
      if ((dirtyFlags & 0x1600L) != 0L) {
        ObservableField progressMaxField;
        if (listener != null) {
          progressMaxField = listener.progressMax;
        } else {
          progressMaxField = null;
        }
        updateRegistration(9, progressMaxField);
        // nullInteger is simply a typed null, so a missing listener or field reaches safeUnbox as
        // null.
        progressMaxGetValue = ViewDataBinding.safeUnbox(progressMaxField != null ? (Integer) progressMaxField.mValue : nullInteger);
      } else {
        progressMaxGetValue = 0;
      }
    } else {
      // None of these defaults is applied: every update block below needs a bit that is also in
      // 0x17ff, so all of them are skipped when this branch runs.
      speedLabelGetValue = null;
      hintTextGetValue = null;
      progressLabelGetValue = null;
      titleTextGetValue = null;
      detailTextGetValue = null;
      progressMaxGetValue = 0;
      downloadStateVisibleInfoPage = View.VISIBLE;
      progressValueGetValue = 0;
      transparentFlagFloat = 0.0f;
      downloadStateVisibleConnectPage = View.VISIBLE;
      downloadStateVisibleCompletePage = View.VISIBLE;
      downloadStateVisibleErrorPage = View.VISIBLE;
      downloadStateVisibleDownloadPage = View.VISIBLE;
      visibleFlagViewVISIBLEViewGONE = View.VISIBLE;
    }
    // Each update block reuses the mask of the block that computed its value, so a view is written
    // only in passes where its value was actually read.
    if ((dirtyFlags & 0x1408L) != 0L) {
      this.mboundView1.setVisibility(downloadStateVisibleInfoPage);
      this.mboundView10.setVisibility(downloadStateVisibleCompletePage);
      this.mboundView12.setVisibility(downloadStateVisibleErrorPage);
      this.mboundView4.setVisibility(downloadStateVisibleConnectPage);
      this.mboundView6.setVisibility(downloadStateVisibleDownloadPage);
    }
    if ((dirtyFlags & 0x1401L) != 0L) {
      MediaStabilizeUtils.setText(this.mboundView11, hintTextGetValue);
    }
    // Alpha is only applied when ViewDataBinding.SDK_INT is at least 11. Otherwise both views keep their current
    // alpha.
    if ((dirtyFlags & 0x1420L) != 0L && ViewDataBinding.SDK_INT >= 11) {
      this.mboundView13.setAlpha(transparentFlagFloat);
      this.mboundView3.setAlpha(transparentFlagFloat);
    }
    // Click listeners are attached only on a full rebind; a new listener or state does not
    // reattach them, and none is needed since taps read this.state when they happen.
    if ((dirtyFlags & 0x1000L) != 0L) {
      this.mboundView13.setOnClickListener(this.mCallback20);
      this.mboundView3.setOnClickListener(this.mCallback21);
    }
    if ((dirtyFlags & 0x1440L) != 0L) {
      MediaStabilizeUtils.setText(this.mboundView2, titleTextGetValue);
    }
    // Max is applied before progress so a progress value above the old max is not clipped: old max
    // 100, new max 500 and progress 300 keeps 300 in this order.
    if ((dirtyFlags & 0x1600L) != 0L) {
      this.progressBar.setMax(progressMaxGetValue);
    }
    if ((dirtyFlags & 0x1402L) != 0L) {
      this.progressBar.setProgress(progressValueGetValue);
    }
    if ((dirtyFlags & 0x1500L) != 0L) {
      MediaStabilizeUtils.setText(this.sizeText, progressLabelGetValue);
    }
    if ((dirtyFlags & 0x1480L) != 0L) {
      MediaStabilizeUtils.setText(this.statusText, detailTextGetValue);
    }
    if ((dirtyFlags & 0x1404L) != 0L) {
      MediaStabilizeUtils.setText(this.speedText, speedLabelGetValue);
    }
    // Visibility is applied after the text, and only when visibleFlag, the listener or a full
    // rebind is dirty.
    if ((dirtyFlags & 0x1410L) != 0L) {
      this.speedText.setVisibility(visibleFlagViewVISIBLEViewGONE);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onItemClicked(int sourceId) {
    // Source 2 (mboundView13) starts action 0 with no connection check. Nothing happens without an
    // state or an import listener.
    if(sourceId == 2) {
      // state is read once into a local so a concurrent setState cannot swap it between the null
      // check and its use.
      MediaDownloadClickListener state = this.state;
      if (state != null) {
        MediaDownloadView downloadView = state.mediaDownloadView;
        OnMediaImportClickListener downloadTask = downloadView.importListener;
        if (downloadTask != null) {
          // The view and a method reference to the import listener's onImport are handed to
          // showAudioNoticeOrRun, which decides whether the import runs.
          MediaDownloadView.showAudioNoticeOrRun(downloadView, downloadTask::onImport);
        }
      }
    }
    else if(sourceId == 1) {
      MediaDownloadClickListener state = this.state;
      if (state != null) {
        MediaDownloadView downloadView = state.mediaDownloadView;
        // Source 1, from mboundView3, additionally needs downloadView.state.connectionState to
        // hold true; unboxing throws NullPointerException if that value is null.
        if (downloadView.importListener != null) {
          // nothing happens while the connection flag is off
          if (!(Boolean) downloadView.state.connectionState.mValue) {
            return;
          }
          // The import listener is read again after the connection check rather than reusing the
          // value tested above.
          OnMediaImportClickListener downloadTask = downloadView.importListener;
          MediaDownloadView.showAudioNoticeOrRun(downloadView, downloadTask::onImport);
        }
      }
    }
  }
}
