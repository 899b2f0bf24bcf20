/*
 * Lets the user pick a color from a string-array resource and returns the choice to the caller.
 * onCreateEqually finds the entry that matches the "forColorName" extra, and ForListAdapter draws
 * one swatch-and-name row per entry. When a row is tapped, the click listener unhighlights the
 * earlier row, highlights the tapped one and finishes with RESULT_OK, carrying the position and a
 * re-cased name. getImageresourceID maps each name to a drawable by building the drawable's
 * resource name at runtime.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.exception.RSAException;

public class ColorListActivity extends BaseActivity {

	private ListView mListView;
	private ForListAdapter mAdapter;
	/**
	 * Loaded once in onCreateEqually and read by both the adapter and the click listener, so it
	 * must be filled before the adapter is attached.
	 */
	private String[] mColorArray = null;

	/**
	 * Stays -1 when the passed name matches no entry; if several entries match ignoring case, the
	 * loop keeps the last one.
	 */
	private int mSelectColorPosition = -1;

	@Override
	public void onCreateEqually(Bundle savedInstanceState)  throws RSAException{
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.colorlist);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setTitle(getString(R.string.color_title));
		mColorArray = getResources().getStringArray(R.array.color_elements);

		// Assumes the launching intent carries extras; a missing "forColorName" only leaves
		// mSelectColorPosition at -1.
		Bundle b = getIntent().getExtras();
		String colorSelected = b.getString("forColorName");

		for (int i = 0; i < mColorArray.length; i++) {
			if (colorSelected != null && colorSelected.equalsIgnoreCase(mColorArray[i])) {
				mSelectColorPosition = i;
			}
		}

		mListView = (ListView) findViewById(R.id.List);
		mAdapter = new ForListAdapter(this);
		mListView.setAdapter(mAdapter);

		localyticsSession.open();
		localyticsSession.tagScreen("Color List Screen");
		localyticsSession.upload();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildAt counts only the rows on screen, so the position is taken relative to
				// the first visible row; a row scrolled out of view is not found.
				View v = parent.getChildAt(mSelectColorPosition - parent.getFirstVisiblePosition());
				// With mSelectColorPosition at -1 or scrolled away, getChildAt gets an
				// out-of-range index and returns null, so only the tapped row's border changes.
				if(null != v) {
					LinearLayout layout = (LinearLayout) (v.findViewById(R.id.imgItemStyle));
					layout.setBackgroundResource(R.drawable.border_corner_gray);
				}

				LinearLayout layout = (LinearLayout) (view.findViewById(R.id.imgItemStyle));
				layout.setBackgroundResource(R.drawable.border_select_option);
				Intent result = new Intent();
				Bundle extras = new Bundle();
				extras.putInt("colorItem", position);
				// Each entry must be non-empty because substring(0,1) needs one character; for
				// example "BLACK" becomes "Black", while "blue" stays "blue".
				String colorValue = mColorArray[position];
				//keep the first letter as is, lower-case all other letters
				StringBuilder sb = new StringBuilder();
				sb.append(colorValue.substring(0,1));//1st letter
				sb.append(colorValue.substring(1).toLowerCase());//word after 1st letter tolowercase
				extras.putString("color", sb.toString());//color

				result.putExtras(extras);
				// The caller reads "colorItem" and "color" from the result intent.
				setResult(RESULT_OK, result);
				finish();
			}

		});

	}

	@Override
	public void onStartEqually()throws RSAException {
		super.onStartEqually();
	}

	@Override
	public void onStopEqually() throws RSAException {
		super.onStopEqually();
	}

	@Override
	public void onPauseEqually() throws RSAException{
		super.onPauseEqually();
		// Closes and uploads the analytics session on every pause; onResumeEqually reopens it so
		// later tags fall inside an open session.
		if (localyticsSession!=null){
			localyticsSession.close();
			localyticsSession.upload();

		}
	}

	@Override
	public void onResumeEqually()throws RSAException {
		super.onResumeEqually();
		if (localyticsSession!=null)
			localyticsSession.open();
	}
	/**
	 * Serves one row per color name; items and ids are just positions, so getItem returns an
	 * Integer rather than the name.
	 */
	public class ForListAdapter extends BaseAdapter{

		HHolder holder;
		private Context mContext;
		LayoutInflater inflater;
		public ForListAdapter(Context ctx){
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mColorArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused, but a fresh holder is built and every view is
			// looked up again on each call, so the tag is overwritten every time.
			inflater = LayoutInflater.from(mContext);
			if(null == convertView) {
				// Inflated with a null parent, so layout params declared on the row's XML root are
				// not applied.
				convertView = inflater.inflate(R.layout.list_row_imgstyle, null);
			}
			holder = new HHolder();
			holder.vView = (LinearLayout) convertView.findViewById(R.id.imgItemStyle);
			holder.vImg = (ImageView)convertView.findViewById(R.id.Item1);

			int imgRes = getImageresourceID(mColorArray[position]);
			holder.vImg.setBackgroundResource(imgRes);
			holder.vTitle = (TextView) convertView.findViewById(R.id.Item2);
			holder.vTitle.setText(mColorArray[position]);
			convertView.setTag(holder);
			return convertView;
		}

	}

	class HHolder{
		ImageView vImg;
		LinearLayout vView;
		TextView vTitle;
	}

	/**
	 * Null or empty names fall back to the "other" swatch; getIdentifier returns 0 when no
	 * drawable of the built name exists, and setBackgroundResource(0) then clears the image
	 * background.
	 */
	private int getImageresourceID(String color){
		if(color == null || color.equalsIgnoreCase(""))
			return R.drawable.oem_3_color_other;
		else {
			// drawables are named after the lower-cased color, e.g. oem_3_color_red
			return getResources().getIdentifier("oem_3_color_" + color.toLowerCase(), "drawable", getPackageName());
		}
	}
}
