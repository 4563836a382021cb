/*
 * Side menu list with two row kinds: items of type BANNER show a view inflated from the layout id
 * passed in, and every other item shows an icon, a title and a counter. getItemViewType and
 * getViewTypeCount make the list reuse a recycled view only for a row of the same kind, so
 * getItemView and getBannerView each receive only their own views.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.model.SlideMenuItem;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {

    /**
     * Must match the distinct values getItemViewType returns, which are 0 and 1.
     */
    private final int TYPES_COUNT   = 2;
    private final int TYPE_MENU_ITEM = 0;
    private final int TYPE_BANNER    = 1;

    protected List<SlideMenuItem> data;

    private LayoutInflater inflater;
    private int bannerLayoutId;

    public HomeMenuAdapter(Context context, List<SlideMenuItem> data, int bannerLayoutId) {
        this.data = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.bannerLayoutId = bannerLayoutId;
    }

    @Override
    public int getItemViewType(int position) {

        // Cast needed because getItem is declared to return Object.
        SlideMenuItem item = (SlideMenuItem) getItem(position);

        return item.getType() == BaseLeftMenuManager.LeftMenuItemType.BANNER ? TYPE_BANNER : TYPE_MENU_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        return type == TYPE_MENU_ITEM ? getItemView(position, convertView, parent) : getBannerView(position, convertView, parent);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
            convertView = inflater.inflate(R.layout.side_menu_item, null);

            holder = new ItemViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon_left);
            holder.title = (TextView) convertView.findViewById(R.id.menu_item_title);
            holder.counter = (TextView) convertView.findViewById(R.id.menu_item_counter);

            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        SlideMenuItem item = data.get(position);

        // An icon value of -1 means no icon is set; a recycled row's icon is then cleared.
        if (item.getIcon() != -1) {
            holder.icon.setBackgroundResource(item.getIcon());
        } else {
            // Resource 0 clears the background, so a recycled row doesn't keep the previous item's
            // icon.
            holder.icon.setBackgroundResource(0);
        }

        holder.title.setText(item.getTitle());

        setCounter(item, holder);

        return convertView;
    }

    protected void setCounter(SlideMenuItem item, ItemViewHolder holder) {
       // A counter of 3 shows "3"; zero or less hides it with INVISIBLE, which keeps its space so
       // the title doesn't shift.
       if (item.getCounter() > 0) {
            holder.counter.setText(String.valueOf(item.getCounter()));
            holder.counter.setVisibility(View.VISIBLE);
        } else {
            holder.counter.setVisibility(View.INVISIBLE);
        }
    }

    private View getBannerView(int position, View convertView, ViewGroup parent) {

        // Banner rows aren't bound to their item; a recycled banner view is returned unchanged.
        return convertView == null ? inflater.inflate(bannerLayoutId, null) : convertView;

    }

    protected class ItemViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView counter;
    }
}
