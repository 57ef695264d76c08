/*
 * Binds the stabilize layout to a PrompterVm and an AudioState. Four observables of
 * viewModel.session (content, autoScroll, keepScreenOn, title) each own a dirty bit from 0x1 to
 * 0x8, the two variables own 0x10 and 0x20, and invalidateAll owns 0x40. setVariable and
 * onFieldChange set bits, and executeBindings clears them and refreshes only the views whose mask
 * overlaps, re-registering observers for the session fields it reads. inputOne shows the session
 * content and inputTwo the title, and the title is written back when inputTwo's text changes.
 */
package app.databinding;

import app.binding3.ObservableBoolean;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import androidx.databinding.InverseBindingListener;
import app.callback.MultiCallback;
import app.ui.decoration.AudioState;
import prompter.PrompterUiState;
import prompter.PrompterVm;
import com.dravelio.glasses.R;

public class StabilizeBinding extends StabilizeBaseBinding {
    public static final SparseIntArray VIEW_IDS;
    /**
     * Installed as inputOne's text watcher, but only during a full rebind.
     */
    public final MultiCallback inputOneListener = new MultiCallback(this, 14);
    // Writes the edited title back into the session's title (two-way binding).
    public final InverseBindingListener inputTwoListener = () -> {
        // Without a view model or session the edited text is dropped and nothing is written back.
        PrompterVm model = viewModel;
        if (model != null && model.session != null) {
            model.session.title.set(MediaStabilizeUtils.getText(inputTwo));
        }
    };
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x40.
     */
    public long dirtyFlags = -1L;
    /**
     * Created the first time it is needed and reused after that; only its listener is replaced
     * when dataModel changes.
     */
    public ClickForwarder clickHandler;

    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.action_audio_2, 6);
        VIEW_IDS.put(R.id.stabilize_divider, 7);
        VIEW_IDS.put(R.id.stabilize_view8, 8);
        VIEW_IDS.put(R.id.containerLayout, 9);
        VIEW_IDS.put(R.id.stabilize_animation_view, 10);
        VIEW_IDS.put(R.id.stabilize_subtitle_text, 11);
    }

    public StabilizeBinding(View root) {
        this(
                root,
                ViewDataBinding.mapBindings(root, 12, null, VIEW_IDS));
    }

    private StabilizeBinding(View root, Object[] bindings) {
        super(null, root,
                (TextView) bindings[5],
                (View) bindings[7],
                (EditText) bindings[4],
                (EditText) bindings[3],
                (ImageView) bindings[1],
                (LottieAnimationView) bindings[10],
                (FrameLayout) bindings[9],
                (TextView) bindings[2],
                (TextView) bindings[11]
        );
        this.actionView.setTag(null);
        this.inputOne.setTag(null);
        this.inputTwo.setTag(null);
        this.iconView.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x40 is the only bit contained in every mask used by executeBindings, including the
            // text-watcher block, so this one bit forces a full rebind.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // A new view model sets 0x10, which the session masks 0x51 to 0x58 all contain, so every
        // session field is read again and its observer moves to the new session.
        if (36 == variableId) {
            this.viewModel = (PrompterVm) variable;
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(36);
            requestRebind();
        } else if (12 == variableId) {
            this.dataModel = (AudioState) variable;
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(12);
            requestRebind();
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // The local ids match the updateRegistration calls in executeBindings: 0 is content, 1
        // autoScroll, 2 keepScreenOn and 3 title.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelSessionContent((ObservableField) object, fieldId);
            case 1:
                return onChangeViewModelSessionAutoScroll((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeViewModelSessionKeepScreenOn((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeViewModelSessionTitle((ObservableField) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelSessionKeepScreenOn(ObservableBoolean object, int fieldId) {
        // Only fieldId 0 marks the binding dirty, and other ids return false. This handler, like
        // the three below, only records the bit and does not call requestRebind itself.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        return true;
    }

    private boolean onChangeViewModelSessionTitle(ObservableField object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        return true;
    }

    private boolean onChangeViewModelSessionContent(ObservableField object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeViewModelSessionAutoScroll(ObservableBoolean object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean inverseViewModelSessionAutoScroll = false;
        String viewModelSessionContent = null;
        String viewModelSessionTitle = null;
        boolean viewModelSessionKeepScreenOn = false;
        PrompterVm viewModel = this.viewModel;
        AudioState dataModel = this.dataModel;
        // 0x5f covers the four session bits, the view model bit and full invalidation, so a change
        // to dataModel alone (0x20) skips all session reads.
        if ((dirtyFlags & 0x5fL) != 0) {
            PrompterUiState sessionGet = null;
            if (viewModel != null) {
                // A null view model leaves sessionGet null, so each block below registers null and
                // its value falls back to null or false.
                sessionGet = viewModel.session;
            }
            if ((dirtyFlags & 0x51L) != 0) {
                ObservableField content = null;
                if (sessionGet != null) {
                    content = sessionGet.content;
                }
                // Called whether or not content is null, so slot 0 always receives the object read
                // from the current session.
                updateRegistration(0x0, content);
                if (content != null) {
                    viewModelSessionContent = (String) content.mValue;
                }
            }
            if ((dirtyFlags & 0x52L) != 0) {
                ObservableBoolean autoScroll = null;
                if (sessionGet != null) {
                    autoScroll = sessionGet.autoScroll;
                }
                updateRegistration(0x1, autoScroll);
                boolean viewModelSessionAutoScroll = false;
                if (autoScroll != null) {
                    viewModelSessionAutoScroll = autoScroll.mValue;
                }
                // The selected state is the negation, so a missing autoScroll (read as false)
                // makes actionView selected.
                inverseViewModelSessionAutoScroll = !viewModelSessionAutoScroll;
            }
            if ((dirtyFlags & 0x54L) != 0) {
                ObservableBoolean keepScreenOn = null;
                if (sessionGet != null) {
                    keepScreenOn = sessionGet.keepScreenOn;
                }
                updateRegistration(0x2, keepScreenOn);
                if (keepScreenOn != null) {
                    viewModelSessionKeepScreenOn = keepScreenOn.mValue;
                }
            }
            // Example: after the title observable fires, dirtyFlags is 0x8. Both 0x8 & 0x5f and
            // 0x8 & 0x58 are nonzero, so only this block and the inputTwo update run.
            if ((dirtyFlags & 0x58L) != 0) {
                ObservableField title = null;
                if (sessionGet != null) {
                    title = sessionGet.title;
                }
                updateRegistration(0x3, title);
                if (title != null) {
                    viewModelSessionTitle = (String) title.mValue;
                }
            }
        }
        ClickForwarder clickHandler = null;
        // When dataModel is null the handler stays null, and the three views below get a null
        // click listener.
        if ((dirtyFlags & 0x60L) != 0 && dataModel != null) {
            clickHandler = this.clickHandler;
            if (clickHandler == null) {
                clickHandler = new ClickForwarder(8);
                this.clickHandler = clickHandler;
            }
            clickHandler.listener = dataModel;
        }
        // actionView is enabled when keepScreenOn is true and selected when autoScroll is false.
        if ((dirtyFlags & 0x54L) != 0) {
            this.actionView.setEnabled(viewModelSessionKeepScreenOn);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            this.actionView.setSelected(inverseViewModelSessionAutoScroll);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.actionView.setOnClickListener(clickHandler);
            this.iconView.setOnClickListener(clickHandler);
            this.titleText.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            MediaStabilizeUtils.setText(this.inputOne, viewModelSessionContent);
        }
        // Watchers are attached only on full invalidation, so they are set once per invalidateAll
        // and not on every field change.
        if ((dirtyFlags & 0x40L) != 0) {
            MediaStabilizeUtils.setTextWatcher(this.inputOne, null, this.inputOneListener);
            MediaStabilizeUtils.setTextWatcher(this.inputTwo, null, this.inputTwoListener);
        }
        if ((dirtyFlags & 0x58L) != 0) {
            MediaStabilizeUtils.setText(this.inputTwo, viewModelSessionTitle);
        }
    }

}
