/*
 * Binds the device-binding guide screen to a view model and a result click handler, and redraws
 * only the parts whose inputs changed. The constructor collects the layout's views into a 16-slot
 * array, passes them to the superclass and clears their tags. It also creates two click listeners
 * that call back into onItemClicked. setVariable and onFieldChange set bits in dirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under the lock, reads the
 * view model's observable fields and pushes visibility and text into the views. Bits: 1 bind
 * state, 2 device address, 4 device name, 8 view model, 0x10 click handler, 0x20 full invalidate.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.media3.ui.PlayerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.users.guide.DeviceBindActivity;
import com.dravelio.glasses.users.guide.DeviceBindResultClickHandler;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.observable.ObservableValue;

public class DeviceBindGuideBinding2
        extends DeviceBindGuideBinding
        implements ItemClickCallback {

    /**
     * Maps layout ids to slots in the array that mapBindings fills; the constructor reads slots 9
     * to 15, which are the ones listed here.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.topSection, 9);
        VIEW_IDS.put(R.id.device_bind_guide_view10, 10);
        VIEW_IDS.put(R.id.player_panel_player_view, 11);
        VIEW_IDS.put(R.id.iconImage, 12);
        VIEW_IDS.put(R.id.device_bind_guide_view13, 13);
        VIEW_IDS.put(R.id.device_bind_guide_view14, 14);
        VIEW_IDS.put(R.id.device_bind_guide_view15, 15);
    }

    public final PositionClickListener confirmListener;
    public final PositionClickListener cancelListener;

    @NonNull
    public final View overlayView;

    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces it with 0x20
     * before the first binding pass.
     */
    public long dirtyFlags = -1L;

    public DeviceBindGuideBinding2(@NonNull View view) {
        // 16 is the size of the slot array; the private constructor reads indexes 0 through 15
        // from it.
        this(view, ViewDataBinding.mapBindings(view, 16, null, VIEW_IDS));
    }

    private DeviceBindGuideBinding2(@NonNull View view, Object[] bindings) {
        // The casts must follow the superclass parameter order. Slot 9 is the root of an included
        // panel, wrapped with PanelBinding.bind only when present, otherwise null is passed.
        super(
                null,
                view,
                (Button) bindings[8],
                (Button) bindings[7],
                (FrameLayout) bindings[4],
                (AppCompatImageView) bindings[6],
                (ImageView) bindings[12],
                (LottieAnimationView) bindings[3],
                (LinearLayout) bindings[0],
                (PlayerView) bindings[11],
                bindings[9] != null ? PanelBinding.bind((View) bindings[9]) : null,
                (TextView) bindings[14],
                (TextView) bindings[2],
                (TextView) bindings[15],
                (TextView) bindings[1]
        );
        // Tags on the views this binding drives are reset to null once the views are held in
        // fields.
        primaryButton.setTag(null);
        secondaryButton.setTag(null);
        container.setTag(null);
        closeIcon.setTag(null);
        animationView.setTag(null);
        footerLayout.setTag(null);

        this.overlayView = (View) bindings[5];
        this.overlayView.setTag(null);

        descriptionView.setTag(null);
        skipView.setTag(null);

        setRootTag(view);
        // The second argument is the id that reaches onItemClicked: the confirm listener passes 2
        // and the cancel listener passes 1.
        this.confirmListener = new PositionClickListener(this, 2);
        this.cancelListener = new PositionClickListener(this, 1);
        // Sets the flags to 0x20 and requests the first rebind, so the first executeBindings
        // attaches the listeners and applies visibility and text.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int id) {
        // Both ids end in the same onResultClicked call. The handler is copied to a local first so
        // the null check and the call see the same object even if setVariable replaces it between
        // them.
        switch (id) {
            case 1: {
                DeviceBindResultClickHandler callback = guideCallbacks;
                if (callback != null) {
                    callback.onResultClicked();
                }
                break;
            }
            case 2: {
                DeviceBindResultClickHandler callback = guideCallbacks;
                if (callback != null) {
                    callback.onResultClicked();
                }
                break;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Taking and zeroing the flags in one locked step means changes that arrive during this
        // pass set fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        DeviceBindActivity.DeviceBindViewModel viewModel = bindCallbacks;
        ObservableField<Integer> state = null;
        String address = null;
        String name = null;
        // These defaults are never applied on their own, because the views only take them under
        // mask 0x29, the same mask that recomputes them.
        int confirmVisibility = View.VISIBLE;
        int cancelVisibility = View.VISIBLE;
        int overlayVisibility = View.VISIBLE;
        int shapeVisibility = View.VISIBLE;

        // 0x2F covers state, address, name, view model and full invalidate; the inner 0x29 narrows
        // it to state (1), view model (8) and full invalidate (0x20).
        if ((dirtyFlags & 0x2FL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                if (viewModel != null) {
                    state = viewModel.bindState;
                }
                // Registers slot 0 on the state field, which is why onFieldChange case 0 later
                // sets bit 1.
                updateRegistration(0, state);
                int current = ViewDataBinding.safeUnbox(state != null ? state.mValue : null);
                boolean isOne = current == 0;
                boolean isThree = current == 2;
                boolean isFour = current == 1;
                if ((dirtyFlags & 0x29L) != 0) {
                    dirtyFlags |= isOne ? 0x800L : 0x400L;
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    dirtyFlags |= isThree ? 0x2000L : 0x1000L;
                }
                if ((dirtyFlags & 0x29L) != 0) {
                    dirtyFlags |= isFour ? 0x280L : 0x140L;
                }

                // Example: state 0 shows the primary button and overlay and the close icon. State
                // 1 shows the animation and hides the close icon. State 2 shows the secondary
                // button and container. Any other value hides everything but the close icon.
                confirmVisibility = isOne ? View.VISIBLE : View.GONE;
                cancelVisibility = isThree ? View.VISIBLE : View.GONE;
                overlayVisibility = isFour ? View.VISIBLE : View.GONE;
                shapeVisibility = isFour ? View.GONE : View.VISIBLE;
            }
        }

        if ((dirtyFlags & 0x2AL) != 0) {
            // Slot 1 watches the address field, so a change to it sets bit 2 through
            // onFieldChange.
            ObservableField<String> field = viewModel != null ? viewModel.deviceAddress : null;
            updateRegistration(1, field);
            address = field != null ? field.mValue : null;
        }

        if ((dirtyFlags & 0x2CL) != 0) {
            // Slot 2 watches the name field, so a change to it sets bit 4.
            ObservableField<String> field = viewModel != null ? viewModel.deviceName : null;
            updateRegistration(2, field);
            name = field != null ? field.mValue : null;
        }

        // Listeners are attached only on a full invalidate (0x20), not on every field change.
        if ((dirtyFlags & 0x20L) != 0) {
            primaryButton.setOnClickListener(confirmListener);
            secondaryButton.setOnClickListener(cancelListener);
        }

        if ((dirtyFlags & 0x29L) != 0) {
            primaryButton.setVisibility(confirmVisibility);
            secondaryButton.setVisibility(cancelVisibility);
            // The container follows the secondary button's visibility, and overlayView follows the
            // primary button's, so each pair shows and hides together.
            container.setVisibility(cancelVisibility);
            closeIcon.setVisibility(shapeVisibility);
            animationView.setVisibility(overlayVisibility);
            overlayView.setVisibility(confirmVisibility);
        }

        if ((dirtyFlags & 0x2AL) != 0) {
            // The device address goes into descriptionView and the device name into skipView, each
            // through MediaStabilizeUtils.setText.
            MediaStabilizeUtils.setText(descriptionView, address);
        }

        if ((dirtyFlags & 0x2CL) != 0) {
            MediaStabilizeUtils.setText(skipView, name);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing loses no work, because 0x20 is part of every mask
            // executeBindings tests.
            dirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the slot given to updateRegistration: 0 state, 1 address, 2 name. Only
        // fieldId 0 marks a bit; any other id or slot returns false.
        switch (localFieldId) {
            case 0: {
                ObservableValue obj = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 1L;
                    }
                    return true;
                }
                return false;
            }
            case 1: {
                ObservableValue obj = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                ObservableValue obj = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 4L;
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Id 36 carries the view model and id 7 the click handler; any other id returns false. A
        // value of the wrong type fails the cast with ClassCastException.
        if (36 == variableId) {
            bindCallbacks = (DeviceBindActivity.DeviceBindViewModel) value;
            synchronized (this) {
                dirtyFlags |= 8L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (7 == variableId) {
            guideCallbacks = (DeviceBindResultClickHandler) value;
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
