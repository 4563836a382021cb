/*
 * Shows the current user's profile fields as EditableProfileItemWithIcon rows, each filled from an
 * EditableItem with its title, value, edit type and listeners. Each row's icon is looked up by its
 * title in a map keyed by localized string resources, so an item's title must equal one of those
 * strings exactly to get an icon. The body icon is chosen once, from the current user's gender,
 * when the adapter is built. updateData swaps in a new list and redraws.
 */
package com.galbeto.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.EditableItem;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.ui.widget.EditableProfileItemWithIcon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter to display info EditableItem in my profile
 *
 */
public class EditableItemsAdapter extends BaseAdapter {

    /**
     * Keys are localized label texts, not resource ids, so the lookup follows the device language
     * the strings were loaded in.
     */
    protected Map<String, Integer> descToImageMap;

    protected List<EditableItem> items;
    protected DatingApplication application;

    public EditableItemsAdapter(Activity context, List<EditableItem> items) {
        descToImageMap = new HashMap<String, Integer>();

        this.items = items;
        this.application = (DatingApplication) context.getApplicationContext();

        descToImageMap.put(getString(R.string.description), R.drawable.ic_profile_description);
        descToImageMap.put(getString(R.string.birth_date), R.drawable.ic_profile_birth_date);
        descToImageMap.put(getString(R.string.height), R.drawable.ic_profile_hight);
        // Read only at construction; a later gender change needs a new adapter to switch the body
        // icon.
        if (application.getUserManager().getCurrentUser().getVCard().getGender() == Gender.MALE) {
            descToImageMap.put(getString(R.string.body), R.drawable.ic_profile_body_male);
        } else {
            descToImageMap.put(getString(R.string.body), R.drawable.ic_profile_body_female);
        }
        descToImageMap.put(getString(R.string.orientation), R.drawable.ic_profile_orientation);
        descToImageMap.put(getString(R.string.marital_status), R.drawable.ic_profile_marital_status);
        descToImageMap.put(getString(R.string.smoke), R.drawable.ic_profile_smoke);
        descToImageMap.put(getString(R.string.drink), R.drawable.ic_profile_drink);
        descToImageMap.put(getString(R.string.children), R.drawable.ic_profile_children);
        descToImageMap.put(getString(R.string.looking_for), R.drawable.ic_profile_looking_for);
        descToImageMap.put(getString(R.string.location), R.drawable.ic_user_location);


    }

    protected String getString(int resId) {
        return application.getString(resId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup mViewGroup) {

        // Rows are built in code rather than inflated, so every recycled view is an
        // EditableProfileItemWithIcon and the cast below holds.
        View view = convertView == null ? createItemView() : convertView;

        EditableItem item = getItem(position);

        EditableProfileItemWithIcon eView = (EditableProfileItemWithIcon) view;
        eView.setTitle(item.title);
        eView.setValue(item.value);
        eView.setEditType(item.editType);
        eView.setEditFinishListener(item.editFinishListener);
        eView.setEditExternalClickListener(item.externalEditClickListener);

        // Exact string lookup: a title with no matching key yields null from the map.
        eView.setIcon(descToImageMap.get(item.title));

        // Only the last row hides its divider; both branches are needed because recycled rows may
        // come from any position, e.g. with five items only position 4 hides it.
        if (position == getCount() - 1) {
            eView.findViewById(R.id.user_indo_item_divider).setVisibility(View.GONE);
        } else {
            eView.findViewById(R.id.user_indo_item_divider).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EditableItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected View createItemView() {
        return new EditableProfileItemWithIcon(application);
    }

    public void updateData(List<EditableItem> items) {
        // The list is taken by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

}
