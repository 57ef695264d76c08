/*
 * Holds one detail row's view and five TextView fields; the constructor sets none of them, so each
 * stays null until assigned.
 */
package app.navigation.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NavigationDetailViewHolder extends RecyclerView.ViewHolder {
    public TextView distanceView;
    public TextView addressView;
    public TextView subtitleView;
    public TextView timeView;
    public TextView titleView;

    public NavigationDetailViewHolder(View itemView) {
        super(itemView);
    }
}
