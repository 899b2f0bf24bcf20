package com.lanroren.rsa.common.infiniti.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that holds every row of its adapter as a child, so the rows sit in the screen's
 * own scrolling; each row gets the click listener.
 */
public class ProfileListView extends LinearLayout {
	private OnClickListener mOnClickListener;

	public ProfileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must come before setAdapter, which hands the listener to the rows.
	 */
	public void setOnclickLinstener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		// Clears the rows of an earlier adapter, so setting one again does not append a second
		// set.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so every row is built new and none is recycled.
			View row = adapter.getView(i, null, this);
			row.setOnClickListener(mOnClickListener);
			addView(row);
		}
	}
}
