/*
 * Turns a long press on a prompter row into entry to selection mode, driven through the owning
 * list activity. It switches the shared selection flag on, clears old checks, tells the adapter,
 * toggles the pressed item's id and refreshes the list.
 */
package app.prompter;

import app.transport2.ContentSelection;
import app.media2.TaggedDelegate;

import app.binding3.ObservableBoolean;

import android.view.View;

import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;

import java.util.HashSet;

public final class PrompterLongClickListener implements View.OnLongClickListener
{
	public final PrompterViewHolder holder;

	public PrompterLongClickListener(final PrompterViewHolder holder)
	{
		super();
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(final View view)
	{
		final PrompterViewHolder prompterViewHolder = this.holder;
		final int adapterPosition = prompterViewHolder.getAdapterPosition();
		// -1 is RecyclerView's no-position value for a holder that is no longer bound, so the
		// press is ignored and not consumed.
		if(adapterPosition != -1) {
			final PrompterAdapter adapter = prompterViewHolder.adapter;
			final TaggedDelegate listener = adapter.listener;
			if (listener != null) {
				final PrompterContent prompterContent = (PrompterContent) adapter.getCurrentList().get(adapterPosition);
				final PrompterListActivity activity = (PrompterListActivity) listener.target;
				final ContentSelection contentSelection = activity.viewModel.contentState;
				final ObservableBoolean selectionMode = (ObservableBoolean) contentSelection.selectionMode;
				// Long press enters selection mode with the pressed item selected
				if(!selectionMode.mValue){
					selectionMode.set(true);
					((HashSet) contentSelection.selectedIds).clear();
					contentSelection.refresh();
					activity.adapter.setSelectionMode(true);
					activity.viewModel.toggleContentId(prompterContent.id);
					activity.refreshList();
				}

				// The press is consumed even when selection mode is already on, where it does
				// nothing else.
				return true;
			}
		}

		return false;
	}
}
