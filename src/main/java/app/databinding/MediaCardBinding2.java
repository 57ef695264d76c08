/*
 * Binds a card holding a title, a header image and a list. The title comes from the observable
 * title of a TitleHolder, the list shows an ItemAdapter, and tapping the header dismisses the
 * sheet of a SheetHolder. Variable assignments and title changes set bits in dirtyFlags and
 * request a rebind; executeBindings takes and clears those bits and applies only the parts they
 * cover.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.observable.ObservableValue;
import app.sheet.ItemAdapter;
import app.sheet.SheetHolder;
import app.sheet.TitleHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class MediaCardBinding2 extends ContentBinding2 implements ItemClickCallback {
    public final PositionClickListener clickListener;
    /**
     * Bit 1 is the observed title, bits 2, 4 and 8 are stateModel, dataModel and actionModel, and
     * 16 is a full refresh.
     */
    public long dirtyFlags;
    public final ImageView headView;
    public final RecyclerView listView;
    public final TextView titleView;

    public MediaCardBinding2(View root) {
        super(1, root, null);
        this.dirtyFlags = -1L;
        // Four slots and no id table: slots 0 to 3 hold the root LinearLayout, the title, the
        // header image and the list.
        Object[] bindings = ViewDataBinding.mapBindings(root, 4, null, null);
        ((LinearLayout) bindings[0]).setTag(null);
        TextView textView = (TextView) bindings[1];
        this.titleView = textView;
        textView.setTag(null);
        ImageView imageView = (ImageView) bindings[2];
        this.headView = imageView;
        imageView.setTag(null);
        RecyclerView recyclerView = (RecyclerView) bindings[3];
        this.listView = recyclerView;
        recyclerView.setTag(null);
        setRootTag(root);
        // onItemClicked ignores the id and treats every click the same way.
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int index, int flags, Object object) {
        // Only change id 0 on slot 0 sets bit 1 and returns true; everything else reports false
        // and schedules nothing.
        if (index == 0) {
            // field 0 is the state model's title
            ObservableValue title = (ObservableValue) object;
            if (flags == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        TitleHolder model = this.stateModel;
        ItemAdapter dataModel = this.dataModel;
        String titleText = null;
        // 19 is bits 16, 2 and 1, so a full refresh, a new stateModel or a title change re-reads
        // the title; 20 is bits 16 and 4, which cover the adapter.
        long dirtyFlags2 = flags & 19;
        if (dirtyFlags2 != 0) {
            ObservableField titlerModel = model != null ? model.title : null;
            // Registering slot 0 with the current model's title is what routes its later changes
            // to onFieldChange; a null stateModel leaves titleText null.
            updateRegistration(0, titlerModel);
            titleText = titlerModel != null ? (String) titlerModel.mValue : null;
        }
        long registration = 20 & flags;
        if (dirtyFlags2 != 0) {
            MediaStabilizeUtils.setText(this.titleView, titleText);
        }
        // The listener never changes, so it is attached only on a full refresh.
        if ((16 & flags) != 0) {
            this.headView.setOnClickListener(this.clickListener);
        }
        if (registration != 0) {
            this.listView.setAdapter(dataModel);
        }
    }

    @Override
    public final boolean setVariable(int index, Object object) {
        // Ids 36, 1 and 7 store stateModel, dataModel and actionModel; other ids return false. Bit
        // 8 is in no executeBindings mask, so a new actionModel changes only what a click does and
        // updates no view.
        if (36 == index) {
            this.stateModel = (TitleHolder) object;
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (1 == index) {
            this.dataModel = (ItemAdapter) object;
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        if (7 != index) {
            return false;
        }
        this.actionModel = (SheetHolder) object;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites all bits with 16, which every mask in executeBindings contains.
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void onItemClicked(int clickPosition) {
        // With no actionModel the click does nothing.
        SheetHolder model = this.actionModel;
        if (model != null) {
            model.sheet.dismiss();
        }
    }
}
