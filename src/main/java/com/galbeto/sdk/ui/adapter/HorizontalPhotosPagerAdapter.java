/*
 * Feeds a ViewPager one page per photo of the given user, building a fresh page each time the
 * pager asks for one. Each page shows a loading image and text until its large photo is bound. The
 * click listener is read when a page is built, so call setClickListener before pages appear. Pages
 * already built keep the listener they got.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;

import java.util.List;

import tn.phoenix.api.data.Photo;

public class HorizontalPhotosPagerAdapter extends PagerAdapter {
	private Context context;
	protected User user;
	private final List<Photo> photos;

	public HorizontalPhotosPagerAdapter(Context context, User user) {
		photos = user.getPhotoEntries();
		this.context = context;
		this.user = user;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(
				R.layout.section_search_viewpager_photo, null, false);

		((ViewPager) collection).addView(view);
		ProgressImageSwitcher userPhoto = (ProgressImageSwitcher) view
				.findViewById(R.id.item_grid_user_photo);

		Photo photo = photos.get(position);
		// The tag is whatever getPhotoItemTag returns, the Photo itself unless a subclass
		// overrides it, so code holding the switcher can tell which item it shows.
		userPhoto.setTag(getPhotoItemTag(position));
		userPhoto.setProgressImage(R.drawable.search_dummy_large);
		userPhoto.setProgressText(R.string.loading);
		userPhoto.bindLargePhoto(photo);
		// Stays null until setClickListener is called, so pages built before then get no click
		// handler.
		userPhoto.setOnClickListener(clickListener);

		return view;
	}

	protected Object getPhotoItemTag(int position) {
		return photos.get(position);
	}

	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener userPhotoClickListener) {
		this.clickListener = userPhotoClickListener;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by the root view that instantiateItem returns as the key.
		return view.equals(object);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing
		// any.
		return POSITION_NONE;
	}
}
