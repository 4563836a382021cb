/*
 * Pages through a replaceable photo list in a zoom gallery; the list starts empty until setItems
 * supplies one. Each page is inflated, added to the container, and shows a placeholder and loading
 * text while its large photo loads. Taps on the zoomable image go to whatever listener is current
 * at tap time, so setOnClickListener also affects pages already shown. Because getItemPosition
 * answers POSITION_NONE, notifyDataSetChanged after setItems rebuilds every page.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryAdapter;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomableImageView;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.Photo;

public class LikeOrNotPhotosAdapter extends ZoomGalleryAdapter {
	private View.OnClickListener clickListener;

	private int progressImage = R.drawable.search_dummy_large;

	protected Gender currentUserGender;

	public LikeOrNotPhotosAdapter(Context context) {
		super(context, new ArrayList<Photo>());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(application).inflate(
				R.layout.like_or_not_viewpager_photo, null, false);
		container.addView(view);

		ProgressImageSwitcher userPhoto = (ProgressImageSwitcher) view
				.findViewById(R.id.item_grid_user_photo);

		initProgressImage(userPhoto);
		final Photo photo = items.get(position);
		userPhoto.bindLargePhoto(photo);
		userPhoto.setProgressTextColor(application.getResources().getColor(
				R.color.Widget_LikeOrNot_Progress_Text));

		ZoomableImageView image = (ZoomableImageView) userPhoto
				.findViewById(R.id.image_for_switch);
		image.disableDoubleClick();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check covers taps that arrive before any listener has been set.
				if (LikeOrNotPhotosAdapter.this.clickListener != null) {
					LikeOrNotPhotosAdapter.this.clickListener.onClick(v);
				}

			}
		});

		return view;
	}

	protected void initProgressImage(ProgressImageSwitcher userPhoto) {
		userPhoto.setProgressImage(getProgressImage());
		userPhoto.setProgressText(R.string.loading);
	}

	/**
	 * Subclasses can override this to pick the placeholder; by default it is the value from
	 * setProgressImage, which starts as the large search placeholder.
	 */
	protected int getProgressImage() {
		return progressImage;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setCurrentUserGender(Gender currentUserGender) {
		this.currentUserGender = currentUserGender;
	}

	public void setItems(List<Photo> items) {
		// This does not notify the pager, so the caller must call notifyDataSetChanged for the new
		// photos to show.
		this.items = items;
	}

	public void setProgressImage(int progressImage) {
		this.progressImage = progressImage;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
