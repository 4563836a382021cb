/*
 * Grid of favorite users that uses the favorites cell layout on top of UsersGridAdapter. When the
 * holder is set up it gives userName and location the FAVORITES placement, and each fill binds the
 * user to them. The instanceof checks let a layout use plain TextViews for these fields, which
 * then skip both steps.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.EProfileTextView;

import java.util.List;

public class FavoritesGridAdapter extends UsersGridAdapter {

    public FavoritesGridAdapter(Context context, List<User> users, int columnsCount) {
        super(context, users, columnsCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.grid_item_favorites;
    }

    @Override
    protected void initViewHolder(UsersGridAdapter.ViewHolder holder, View convertView) {
        super.initViewHolder(holder, convertView);

        if (holder.userName instanceof EProfileTextView) {
            ((EProfileTextView) holder.userName).setPlacement(EProfileTextView.Placement.FAVORITES);
        }
        if (holder.location instanceof EProfileTextView) {
            ((EProfileTextView) holder.location).setPlacement(EProfileTextView.Placement.FAVORITES);
        }
    }

    @Override
    protected void fillUserItem(UsersGridAdapter.ViewHolder holder, User user) {
        super.fillUserItem(holder, user);

        // Runs after the base fill so the user binding is applied on top of what the base class
        // sets.
        initEProfilesInfo(holder, user);
    }

    /**
     * Binding happens on every fill because cells are recycled across users.
     */
    protected void initEProfilesInfo(UsersGridAdapter.ViewHolder holder, User user) {
        if (holder.userName instanceof EProfileTextView) {
            ((EProfileTextView) holder.userName).bindUser(user);
        }
        if (holder.location instanceof EProfileTextView) {
            ((EProfileTextView) holder.location).bindUser(user);
        }
    }
}
