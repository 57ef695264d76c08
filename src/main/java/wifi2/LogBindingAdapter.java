/*
 * A list adapter that inflates a RelativeImageBinding layout for each row. On bind, it only logs
 * the item, which must be an Integer.
 */
package wifi2;

import app.databinding.RelativeImageBinding;

import app.log.AppLog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holder.BaseViewHolder;

import view.BaseListAdapter;

public final class LogBindingAdapter extends BaseListAdapter {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int type, ViewGroup parent) {
        // Only the binding's root view is kept in a plain BaseViewHolder, so the binding itself is
        // not reachable at bind time.
        return new BaseViewHolder(RelativeImageBinding.bind(LayoutInflater.from(context), parent).root);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position, Object item) {
        // A non-Integer item here throws ClassCastException. Nothing in the row view is changed.
        Integer value = (Integer) item;
        AppLog.logMessage("onBindViewHolder: " + value);
    }
}
