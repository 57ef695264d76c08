/*
 * Holds a header row's view plus title and container fields, which stay null until assigned after
 * construction.
 */
package app.navigation.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NavigationHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public View container;

    public NavigationHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
