/*
 * Binds a timbre settings screen to its state holder: a loading flag shows or hides secondLayout,
 * and an empty flag shows or hides firstLayout. setVariable and the field callbacks only set bits
 * in dirtyFlags and request a rebind. executeBindings later takes those bits and touches only the
 * layouts whose bits changed. On each pass the two flags are read from the handler and
 * re-registered as observed local fields 0 and 1, so later changes to them come back through
 * onFieldChange.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;

import app.observable.ObservableValue;

public class AiTimbreSettingBinding extends SettingTimbreBinding {
    // view ids mapped to their binding indexes
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topSection, 3);
        sViewsWithIds.put(R.id.ai_timbre_setting_view4, 4);
        sViewsWithIds.put(R.id.ai_timbre_setting_view5, 5);
        sViewsWithIds.put(R.id.ai_timbre_setting_view6, 6);
    }

    // Pending-change bits: 0-1 observed fields, 2 handler, 3 full rebind
    public long dirtyFlags;

    /**
     * Hands every view reference to the superclass unchanged and sets no dirty bits, so nothing is
     * bound until a variable is set or invalidateAll runs.
     */
    public AiTimbreSettingBinding(DataBindingComponent bindingComponent, View root
            , TextView title
            , LinearLayout firstLayout
            , LinearLayout secondLayout
            , LottieAnimationView loading
            , WrapContentRecyclerView timbreList
            , PanelBinding sharedBinding
    ) {
        super(bindingComponent, root, title, firstLayout, secondLayout, loading, timbreList, sharedBinding
        );
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with bit 3 alone instead of OR-ing into them; both
                // masks in executeBindings include bit 3, so the next pass still recomputes both
                // layouts.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a change that arrives while views are
        // being updated sets new bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int visibilityLoadingAndHandlerLoadingB16B32SecondLayoutAndroidViewViewGoneInt0 = View.VISIBLE;
        int visibilityEmptyAndHandlerEmptyB64B128FirstLayoutAndroidViewViewGoneInt0 = View.VISIBLE;
        SettingAiTimbreActivity.TimbreStateViewModel handler = this.handler;
        boolean handlerLoadingTypeGetBoolean0 = false;
        ObservableField handlerEmpty = null;
        ObservableField handlerLoading = null;
        boolean handlerEmptyTypeGetBoolean0 = false;
        // Example: a loading-field change leaves 0x1, which matches 0xd but not 0xe, so only
        // secondLayout is recomputed; setting the handler leaves 0x4, which matches both masks.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (handler != null) {
                    handlerLoading = handler.loading;
                }
                // Registration is redone on each matching pass because a new handler can bring a
                // different field object; with no handler, null is passed for slot 0.
                updateRegistration(0, handlerLoading);

                handlerLoadingTypeGetBoolean0 = ViewDataBinding.safeUnbox(handlerLoading != null ? (Boolean) handlerLoading.mValue : null);
                if((dirtyFlags & 0xdL) != 0) {
                    if(handlerLoadingTypeGetBoolean0) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                visibilityLoadingAndHandlerLoadingB16B32SecondLayoutAndroidViewViewGoneInt0 = handlerLoadingTypeGetBoolean0 ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (handler != null) {
                    handlerEmpty = handler.empty;
                }
                updateRegistration(1, handlerEmpty);

                handlerEmptyTypeGetBoolean0 = ViewDataBinding.safeUnbox(handlerEmpty != null ? (Boolean) handlerEmpty.mValue : null);
                if((dirtyFlags & 0xeL) != 0) {
                    if(handlerEmptyTypeGetBoolean0) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                visibilityEmptyAndHandlerEmptyB64B128FirstLayoutAndroidViewViewGoneInt0 = handlerEmptyTypeGetBoolean0 ? View.VISIBLE : View.GONE;
            }
        }
        // Views are written only after both values are computed, and each only when its own mask
        // matched, so an unrelated change leaves the other layout untouched.
        if ((dirtyFlags & 0xeL) != 0) {
            this.firstLayout.setVisibility(visibilityEmptyAndHandlerEmptyB64B128FirstLayoutAndroidViewViewGoneInt0);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.secondLayout.setVisibility(visibilityLoadingAndHandlerLoadingB16B32SecondLayoutAndroidViewViewGoneInt0);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only fieldId 0 on local field 0 (loading) or 1 (empty) marks a bit and returns true; any
        // other combination leaves dirtyFlags as it is and returns false.
        switch (localFieldId) {
            case 0 : {
                ObservableValue handlerLoading = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            }
            case 1 : {
                ObservableValue handlerEmpty = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Id 36 is the only accepted variable; the handler is stored before bit 2 is set, so the
        // rebind it requests reads the new handler. Any other id returns false and changes
        // nothing.
        if (36 == variableId) {
            this.handler = (SettingAiTimbreActivity.TimbreStateViewModel) variable;
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        return false;
    }
}
