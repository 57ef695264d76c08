/*
 * Holds one item_choice row's binding and its owning adapter, and wires click and long-click
 * listeners on the row root once at construction, so they reuse this holder for whatever item it
 * is later bound to.
 */
package app.prompter;

import app.databinding.ItemChoiceBinding;
import app.listeners.ViewClickHandler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PrompterViewHolder extends RecyclerView.ViewHolder
{
	public final PrompterAdapter adapter;
	public final ItemChoiceBinding binding;

	public PrompterViewHolder(final PrompterAdapter adapter, final ItemChoiceBinding binding)
	{
		super(binding.getRoot());
		this.adapter = adapter;
		this.binding = binding;
		binding.getRoot().setOnClickListener((View.OnClickListener)new ViewClickHandler(this, 17));
		binding.getRoot().setOnLongClickListener((View.OnLongClickListener)new PrompterLongClickListener(this));
	}
}
