/*
 * Builds a pager of smile grids from the resource manager's getSmileRegistryPhoenix list. Each
 * page shows at most columns times rows smiles. A tap inserts that smile's server key into the
 * target field, replacing any selected text. Pages are made on demand as GridViews and removed
 * when the pager drops them.
 */
package com.galbeto.sdk.ui.widget.emojismile;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.ui.activity.BaseActivity;

import java.util.List;

/**
 * Pages of smiles, columns x rows per page. A tap puts the smile's emoji into the target field at
 * the cursor.
 */
public class EmojiViewPager extends ViewPager {

    private final EmojiEditText target;
    private final List<Emotion> emotions;
    private final int columns;
    private final int pageSize;

    public EmojiViewPager(BaseActivity activity, EmojiEditText target, int columns, int rows) {
        super(activity);
        this.target = target;
        this.columns = columns;
        // Smiles per page. The page count and each page's slice of the list are derived from it.
        this.pageSize = columns * rows;
        DatingApplication application = (DatingApplication) activity.getApplicationContext();
        this.emotions = application.getResourceManager().getSmileRegistryPhoenix();
        setAdapter(new EmotionPagesAdapter());
    }

    private void insertEmotion(Emotion emotion) {
        Editable text = target.getText();
        // A field with no selection reports -1, so both ends are clamped to 0 and the key goes at
        // the start.
        int start = Math.max(target.getSelectionStart(), 0);
        int end = Math.max(target.getSelectionEnd(), 0);
        // Min and max put a reversed selection in order, so the selected text is replaced
        // whichever way it was dragged.
        text.replace(Math.min(start, end), Math.max(start, end), emotion.getServerKey());
    }

    private class EmotionPagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Rounds up, so a partial last page still counts. For example, 50 smiles with 21 per
            // page give (50 + 20) / 21 = 3 pages.
            return (emotions.size() + pageSize - 1) / pageSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(columns);
            grid.setGravity(Gravity.CENTER);
            final int from = position * pageSize;
            // The last page is cut at the end of the list; in the example above page 2 covers 42
            // to 50, which is 8 smiles.
            final int to = Math.min(from + pageSize, emotions.size());
            grid.setAdapter(new EmotionGridAdapter(emotions.subList(from, to)));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // The grid index is offset by the page start to find the smile in the full
                    // list.
                    insertEmotion(emotions.get(from + index));
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class EmotionGridAdapter extends BaseAdapter {

        private final List<Emotion> page;

        EmotionGridAdapter(List<Emotion> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return page.size();
        }

        @Override
        public Emotion getItem(int position) {
            return page.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused, and its padding, scaling and image are set again
            // each time, so no old state is left.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setAdjustViewBounds(true);
            image.setImageResource(getItem(position).getResourceId());
            return image;
        }
    }
}
