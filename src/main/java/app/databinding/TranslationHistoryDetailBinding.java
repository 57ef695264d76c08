package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.translation.adapter.TranslationMessageAdapter;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryDetailFragment;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import selbetix.TranslationHistoryHolder;

/**
 * The glasses translation's history detail (TranslationHistoryDetailFragment, layout
 * translation_history_detail): back, the session's time (the view model's isLoading), its two
 * languages and its messages. Dirty bits: 0x1 sourceLanguage, 0x2 targetLanguage, 0x4 isLoading,
 * 0x8 view model, 0x10 adapter, 0x20 holder, 0x40 full rebind.
 */
public class TranslationHistoryDetailBinding extends ViewDataBinding implements ItemClickCallback {
    public long mDirtyFlags = -1L;
    public final Button backButton;
    public final TextView timeText;
    public final TextView sourceText;
    public final TextView targetText;
    public final RecyclerView recyclerView;
    public final PositionClickListener backListener;
    public TranslationHistoryDetailFragment.TranslationHistoryDetailViewModel viewModel;
    public TranslationMessageAdapter adapter;
    public TranslationHistoryHolder holder;

    public TranslationHistoryDetailBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 6, null, null));
    }

    private TranslationHistoryDetailBinding(View root, Object[] bindings) {
        super(3, root, null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.backButton = (Button) bindings[1];
        this.backButton.setTag(null);
        this.timeText = (TextView) bindings[2];
        this.timeText.setTag(null);
        this.sourceText = (TextView) bindings[3];
        this.sourceText.setTag(null);
        this.targetText = (TextView) bindings[4];
        this.targetText.setTag(null);
        this.recyclerView = (RecyclerView) bindings[5];
        this.recyclerView.setTag(null);
        setRootTag(root);
        this.backListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        TranslationHistoryHolder holder = this.holder;
        if (holder != null) {
            holder.fragment.getNavController().navigateUp();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        TranslationHistoryDetailFragment.TranslationHistoryDetailViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x49L) != 0L) {
            MediaStabilizeUtils.setText(this.sourceText, read(0, viewModel == null ? null : viewModel.sourceLanguage));
        }
        if ((dirtyFlags & 0x4aL) != 0L) {
            MediaStabilizeUtils.setText(this.targetText, read(1, viewModel == null ? null : viewModel.targetLanguage));
        }
        if ((dirtyFlags & 0x4cL) != 0L) {
            MediaStabilizeUtils.setText(this.timeText, read(2, viewModel == null ? null : viewModel.isLoading));
        }
        if ((dirtyFlags & 0x40L) != 0L) {
            this.backButton.setOnClickListener(this.backListener);
        }
        if ((dirtyFlags & 0x50L) != 0L) {
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    /** Registers the field in its slot and reads its text (null without a field). */
    private String read(int localFieldId, ObservableField field) {
        updateRegistration(localFieldId, field);
        return field == null ? null : (String) field.mValue;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        long flag;
        if (36 == variableId) {
            viewModel = (TranslationHistoryDetailFragment.TranslationHistoryDetailViewModel) variable;
            flag = 0x8L;
        } else if (1 == variableId) {
            adapter = (TranslationMessageAdapter) variable;
            flag = 0x10L;
        } else if (7 == variableId) {
            holder = (TranslationHistoryHolder) variable;
            flag = 0x20L;
        } else {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= flag;
        }
        notifyPropertyChanged(variableId);
        requestRebind();
        return true;
    }
}
