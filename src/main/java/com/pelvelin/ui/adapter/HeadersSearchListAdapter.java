/*
 * Ties the base headers search list adapter to this package, and passes the context and user list
 * straight through.
 */
package com.pelvelin.ui.adapter;

import android.content.Context;

import com.galbeto.sdk.model.User;

import java.util.List;

public class HeadersSearchListAdapter extends com.galbeto.sdk.ui.adapter.HeadersSearchListAdapter {

	public HeadersSearchListAdapter(Context context, List<User> items) {
		super(context, items);
	}
}
