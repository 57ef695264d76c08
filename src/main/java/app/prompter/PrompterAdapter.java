/*
 * Lists prompter scripts in a RecyclerView, diffing updates with a shared static callback.
 * Selection state is kept here: selectedIds for checked rows, plus selectedId and highlightedId
 * for single marked rows. onBindViewHolder reads this state through the holder's adapter reference
 * and sets the binding flags, title and date of each row. Only setSelectionMode and setAllSelected
 * redraw rows themselves, so direct writes to the id fields need a separate notify.
 */
package app.prompter;

import app.databinding.ItemChoiceBinding;
import app.media2.TaggedDelegate;
import app.galroza.PrompterFiles;
import app.ui.adapter.MediaDiffCallback;

import app.binding3.DataBindingUtil;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.base.db.bean.PrompterContent;

import com.dravelio.glasses.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public final class PrompterAdapter extends ListAdapter
{public static final MediaDiffCallback diffCallback;
	public TaggedDelegate listener;
	public boolean selectionMode;
	public int selectedId;
	public int highlightedId;
	/**
	 * Holds the ids of checked items; it is emptied whenever selection mode is switched off.
	 */
	public final HashSet selectedIds;
static {
diffCallback = new MediaDiffCallback(1);
		// The pattern uses the default locale read when the class loads, so a later locale change
		// does not reach it.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	public PrompterAdapter()
	{
		super(PrompterAdapter.diffCallback);
		this.selectionMode = false;
		this.selectedId = 0;
		this.highlightedId = 0;
		this.selectedIds = new HashSet();
	}

	public void setSelectionMode(final boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Dropping the checks here means that the next time selection mode opens, no row is
		// checked.
		if(!selectionMode){this.selectedIds.clear();}
		this.notifyDataSetChanged();
	}
	/** Checks every listed script, or none; every row is redrawn. */
	public void setAllSelected(final boolean all) {
		this.selectedIds.clear();
		if (all) {
			for (Object item : this.getCurrentList()) {
				this.selectedIds.add(((PrompterContent) item).id);
			}
		}
		this.notifyDataSetChanged();
	}
@Override
public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
		final PrompterViewHolder prompterViewHolder = (PrompterViewHolder)viewHolder;
		final PrompterContent prompterContent = (PrompterContent)this.getItem(n);
		final PrompterContent prompterContent2 = prompterContent;
		final boolean selectionMode = this.selectionMode;
		final boolean contains = this.selectedIds.contains((Object)prompterContent2.id);
final ItemChoiceBinding binding = prompterViewHolder.binding;
		binding.setVisibleFlag(selectionMode);
		binding.setCheckedFlag(contains);
		// This is the same adapter, because onCreateViewHolder passes this to each holder.
		final PrompterAdapter adapter = prompterViewHolder.adapter;
		// An id of 0 or below never matches, so 0 means no row is highlighted or selected.
		final boolean highlight = adapter.highlightedId>0&&adapter.highlightedId==prompterContent2.id;
		final boolean switch2 = adapter.selectedId>0&&adapter.selectedId==prompterContent2.id;
		binding.setSelectedFlag(highlight);
		binding.setEnabledFlag(switch2);
		// A row is dimmed to half opacity only when selection mode is on and it is the selectedId
		// row.
		binding.getRoot().setAlpha((selectionMode && switch2) ? 0.5f : 1.0f);
		// Fall back to a shortened content preview when there is no title
		String previewTitle;
		if ((previewTitle = prompterContent2.getTitle()) == null || previewTitle.isEmpty()) {
			previewTitle = prompterContent2.getContent();
			// Only content is cut: an 80-character content becomes its first 50 characters plus
			// "...", 53 in all, while a title of any length is shown in full.
			if (previewTitle != null && previewTitle.length() > 50) {
				previewTitle = previewTitle.substring(0, 50) + "...";
			}
		}
		// This case happens when both the title and the content are null.
		if (previewTitle == null) {
			previewTitle = "";
		}
		binding.titleText.setText((CharSequence)PrompterFiles.previewTitle(previewTitle));
		// The last-used time is shown when it is positive, otherwise the creation time.
		binding.subtitleText.setText((CharSequence)PrompterAdapter.dateFormat.format(new Date((prompterContent2.getLastUsedTime() > 0L) ? prompterContent2.getLastUsedTime() : prompterContent2.getCreateTime())));
		binding.executePendingBindings();
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
		// The parent supplies layout parameters, but the row is not attached; RecyclerView
		// attaches it.
		return new PrompterViewHolder(this, (ItemChoiceBinding) DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()),R.layout.item_choice, viewGroup, false));
	}

	public static final SimpleDateFormat dateFormat;
}
