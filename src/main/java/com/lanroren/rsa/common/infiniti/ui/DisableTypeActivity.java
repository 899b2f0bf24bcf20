/*
 * Lists the disable types parsed from a raw XML resource and opens DisableReasonActivity for the
 * one tapped. onCreateEqually parses the types into mData, puts a disabled header above the list
 * and attaches RSAListAdapter. Each row carries a click listener that passes the type, call-reason
 * name, title and starting question as extras. The analytics session opened in onCreateEqually is
 * closed and uploaded on pause and reopened on resume.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.DisableType;
import com.zalroria.rsa.utils.XmlParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DisableTypeActivity extends BaseActivity {

	private ListView mListView;
	private DisableType[] mData;

	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.disabletype);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(getString(R.string.roadside_assistance_problem_title));

		localyticsSession.open();
		localyticsSession.tagScreen("Disable Type Screen");
		localyticsSession.upload();

		List<?> disableTypes = null;

		try {
			disableTypes = XmlParser.getDisableType(getResources().openRawResource(
					R.raw.disable_type));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If parsing threw, disableTypes is null and this line throws NullPointerException.
		mData = disableTypes.toArray(new DisableType[0]);

		// mData is fixed from here on and shared by the adapter and every row listener, which
		// index it by adapter position.
		mListView = (ListView) findViewById(R.id.ListViewDisableType);
		// set our adapter
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.disabletype_header, null);
		headerView.setEnabled(false);
		// Added before setAdapter; the header takes list position 0, but the row listeners use the
		// adapter's own position, so indexes into mData are not shifted by one.
		mListView.addHeaderView(headerView);
		RSAListAdapter adapter = new RSAListAdapter();
		mListView.setAdapter(adapter);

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
	 * The array constructor keeps the count and items in step with mData; only getView is
	 * customised.
	 */
	class RSAListAdapter extends ArrayAdapter<DisableType> {

		RSAListAdapter() {
			super(DisableTypeActivity.this, R.layout.disable_type_row, mData);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewWrapper wrapper = null;
			// A new row is inflated against its parent for layout params without being attached,
			// and gets a ViewWrapper tag; recycled rows reuse that tag.
			if (row == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				row = layoutInflater.inflate(R.layout.disable_type_row, parent, false);

				wrapper = new ViewWrapper(row);
				row.setTag(wrapper);
			} else {

				wrapper = (ViewWrapper) row.getTag();
			}

			TextView view = wrapper.getDisableType();
			view.setText(mData[position].getType());
			// The listener is replaced on every bind, so a recycled row launches with its current
			// position, not the one it was first built for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DisableTypeActivity.this, DisableReasonActivity.class);
					intent.putExtra("DISABLE_TYPE", mData[position].getType());
					intent.putExtra("DISABLE_NAME", mData[position].getCallReasonName());
					intent.putExtra("Title", mData[position].getTitle());
					intent.putExtra("DISABLE_QUESTION", mData[position].getQuestion());
					startActivity(intent);
				}
			});

			return row;
		}

	}

	/**
	 * Looks up the type TextView once per row and caches it, so recycled rows skip findViewById.
	 */
	class ViewWrapper {
		View mBase;
		private TextView mDisableTypeTextView = null;

		public ViewWrapper(View base)
		{
			mBase = base;
		}

		public TextView getDisableType()
		{
			if(mDisableTypeTextView == null)
			{
				mDisableTypeTextView = (TextView)mBase.findViewById(R.id.TextViewDisableType);
			}
			return mDisableTypeTextView;
		}
	}
}
