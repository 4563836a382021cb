/*
 * Lists report reasons as checkable rows, one per Property, followed by one extra footer row for a
 * free-text other reason. The footer is inflated once and returned for that last position.
 * getOtherReason reads its text, or returns null if the footer was never built. The checked row is
 * tracked by position, starting at -1 for none, and can be set by position or by reason id.
 * Setting it either way redraws the list.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galbeto.sdk.R;

import java.util.ArrayList;

import tn.phoenix.api.data.Property;

public class ReportReasonsAdapter extends BaseAdapter {

	private ArrayList<Property> reasons;
	private LayoutInflater inflater;
	private int checkedPosition;
	private View otherReasonAdditionalView;

	public int getCheckedPosition() {
		return checkedPosition;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
		notifyDataSetChanged();
	}

	/**
	 * The first reason with a matching id wins. If none matches, the selection stays as it was and
	 * nothing is redrawn.
	 */
	public void setCheckedPosition(String currentReasonId) {
		for (int i = 0; i < reasons.size(); i++) {
			if (reasons.get(i).getId().equals(currentReasonId)) {
				checkedPosition = i;
				notifyDataSetChanged();
				break;
			}
		}

	}

	public ReportReasonsAdapter(Context context, ArrayList<Property> reasons) {
		this.reasons = reasons;
		inflater = LayoutInflater.from(context);
		checkedPosition = -1;

	}

	@Override
	public int getCount() {
		// One more than the number of reasons, for the footer: with 3 reasons, positions 0 to 2
		// are reasons and 3 is the footer.
		return reasons.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only below reasons.size(), because the footer position has no Property.
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		CheckedTextView reasonView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= reasons.size()) {
			return getOtherReasonAdditionalView();
		}

		ViewHolder holder;
		// The cached footer can come back as convertView, but it has no ViewHolder tag, so a fresh
		// reason row is inflated instead.
		if (convertView == null || convertView == otherReasonAdditionalView) {
			convertView = inflater.inflate(R.layout.list_item_report_reason,
					null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Property reason = reasons.get(position);

		holder.reasonView.setText(Html.fromHtml(reason.getTitle()),
				TextView.BufferType.SPANNABLE);
		// Every drawn row compares itself with checkedPosition, so the redraw after a new
		// selection also unchecks the old row.
		holder.reasonView.setChecked(checkedPosition == position);

		return convertView;
	}

	private View getOtherReasonAdditionalView() {
		if (otherReasonAdditionalView == null) {
			otherReasonAdditionalView = inflater.inflate(
					R.layout.footer_report_user, null);
		}

		return otherReasonAdditionalView;
	}

	public String getOtherReason() {
		String otherReason = null;
		if (otherReasonAdditionalView != null) {
			// The footer's root view is cast to TextView, so the footer layout's root must be a
			// text view.
			otherReason = ((TextView) otherReasonAdditionalView).getText()
					.toString();
		}
		return otherReason;
	}

	private ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.reasonView = (CheckedTextView) convertView
				.findViewById(R.id.checked_item);
		return holder;
	}

}
