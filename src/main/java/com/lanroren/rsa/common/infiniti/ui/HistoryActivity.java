/*
 * Lists past assistance requests read from CallRequestProvider's history map, or shows an
 * empty-state label when the map has no entries. Each stored value is a JSON string that
 * parseHistoryInfo turns into a HistoryInfo, writing its date and time as DATE_FORMATE and
 * TIME_FORMATE strings. mComparator parses those strings back to sort the list newest first, and
 * HistoryListAdapter shows the service name and date in each row. Tapping a row parcels its
 * HistoryInfo under TRANSFER_HISTORY_KEY and starts HistoryEventDetailsActivity, which reads the
 * same fields back. The analytics session is opened on create and resume and closed and uploaded
 * on pause.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.CallRequestProvider;
import com.zalroria.rsa.utils.TimeFormatUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
	/**
	 * Intent extra key that HistoryEventDetailsActivity also reads; both screens must use this
	 * constant.
	 */
	public static final String TRANSFER_HISTORY_KEY = "com.zalroria.rsa.mazda.history";

	/**
	 * Filled once in onCreateEqually and backs the adapter; stays null on the empty screen, where
	 * no adapter is built.
	 */
	private List<HistoryInfo> mHistoryInfos;

	private ListView mListView;

	/**
	 * DATE_TIME_FORMATE is the two stored formats joined by a space, so mComparator can parse a
	 * pair such as "Mar 05, 2021" and "3:07PM" as one value.
	 */
	private static final String TIME_FORMATE = "h:mma";
	private static final String DATE_FORMATE = "MMM dd, yyyy";
	private static final String DATE_TIME_FORMATE = "MMM dd, yyyy h:mma";
	private static final String AM = "AM";
	private static final String PM = "PM";
	/**
	 * Value of ServiceType or CustomerReferenceNumber that marks an emergency call record,
	 * compared ignoring case; it is also the name shown for such a record.
	 */
	private static final String ITEM_TITLE = "Emergency Call";
	/**
	 * Sorts newest first by parsing the stored date and time back together; the pattern must match
	 * DATE_FORMATE plus TIME_FORMATE joined by a space, both written in Locale.US as the hand-built
	 * AM/PM is. Entries with a null date or an unparsable value compare as equal and keep no
	 * defined place.
	 */
	private Comparator<HistoryInfo> mComparator = new Comparator<HistoryInfo>() {
		DateFormat format = new SimpleDateFormat(DATE_TIME_FORMATE, Locale.US);

		@Override
		public int compare(HistoryInfo lhs, HistoryInfo rhs) {
			if (null != lhs.getDate() && null != rhs.getDate()) {
				try {
					Date lhsDate = format.parse(lhs.getDate() + " " + lhs.getTime());
					Date rhsDate = format.parse(rhs.getDate() + " " + rhs.getTime());
					// rhs is compared to lhs to get descending order, so Mar 06 sorts ahead of Mar
					// 05.
					return rhsDate.compareTo(lhsDate);
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}
			}
			return 0;
		}
	};

	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws
			RSAException {
		super.onCreateEqually(savedInstanceState);
		// The entry named "key" is not a record and is skipped below; a map holding only that
		// entry still takes this branch and shows an empty list.
		Map<String, Object> map = CallRequestProvider.getCallRequestHistory(this);
		if (map.size() > 0) {
			setContentView(R.layout.history);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			setTitle(getString(R.string.history));

			mListView = (ListView) findViewById(R.id.history_list);
			mListView.setDividerHeight(5);
			mHistoryInfos = new ArrayList<HistoryInfo>();
			for (String key : map.keySet()) {
				if (key.equals("key")) {
					continue;
				}
				// Each value must be a String of JSON; any other type makes this cast throw
				// ClassCastException.
				String value = (String) map.get(key);
				// A value that fails to parse still yields a HistoryInfo with null fields, so
				// every entry other than "key" becomes a row.
				HistoryInfo info = parseHistoryInfo(value);
				mHistoryInfos.add(info);
			}

			// The sort happens in place before the adapter is built, and the adapter wraps this
			// same list, so rows appear newest first.
			Collections.sort(mHistoryInfos, mComparator);

			HistoryListAdapter adapter = new HistoryListAdapter();
			mListView.setAdapter(adapter);
		} else {
			setContentView(R.layout.history_empty);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			setTitle(getString(R.string.history));

			TextView label = (TextView) findViewById(R.id.history_empty_label);
			// The font is loaded from the app's assets on each create of the empty screen, so the
			// file must be present there.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bliss.ttf");
			label.setTypeface(tf);
		}

		// Runs in both branches, after the layout and toolbar are set.
		localyticsSession.open();
		localyticsSession.tagScreen("History Screen");
		localyticsSession.upload();
	}

	@Override
	public void onPauseEqually() throws RSAException {
		super.onPauseEqually();

		// Pairs with the open in onResumeEqually; onCreateEqually opens the session before the
		// first resume.
		if(localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
	}

	@Override
	public void onResumeEqually() throws RSAException {
		super.onResumeEqually();

		if(localyticsSession != null) {
			localyticsSession.open();
		}
	}

	@Override
	public void onStartEqually() throws RSAException {
		super.onStartEqually();
	}

	@Override
	public void onStopEqually() throws RSAException {
		super.onStopEqually();
	}

	/**
	 * Wraps the same list object the activity sorted, so positions follow the sorted order.
	 */
	class HistoryListAdapter extends ArrayAdapter<HistoryInfo> {

		public HistoryListAdapter() {
			super(HistoryActivity.this, R.layout.history_row_template, mHistoryInfos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewWrapper wrapper = null;

			// A new row inflates the template and stores a ViewWrapper in its tag; a recycled row
			// reuses the wrapper from its tag.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.history_row_template, parent, false);
				wrapper = new ViewWrapper(view);
				view.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) view.getTag();
			}

			// final so the click listener below can capture this position's record.
			final HistoryInfo item = mHistoryInfos.get(position);

			TextView service = wrapper.getServiceTV();
			TextView date = wrapper.getDateTV();

			String serviceStr = item.getServiceName();
			String dateStr = item.getDate() == null ? "" : item.getDate();

			// Strips one leading zero from each slash-separated part, e.g. "03/05/21" becomes
			// "3/5/21", and the trailing slash is cut off below. Dates in DATE_FORMATE contain no
			// slash, so they pass through as one part; a record without a date shows none.
			String[] parts = dateStr.split("/");
			String newDate = "";

			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith("0")) {
					parts[i] = parts[i].substring(1);
				}
				newDate = newDate + parts[i] + "/";
			}

			newDate = newDate.substring(0, newDate.length() - 1);

			service.setText(serviceStr);
			date.setText(newDate);

			// A new listener replaces the one from the row's previous position on every bind, so a
			// recycled view opens its current record.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HistoryActivity.this, HistoryEventDetailsActivity.class);
					intent.putExtra(TRANSFER_HISTORY_KEY, item);
					startActivity(intent);
				}
			});

			return view;
		}
	}

	/**
	 * Keeps only the row's root view and looks each TextView up by id on every call.
	 */
	class ViewWrapper {
		private View mBaseView;

		public ViewWrapper(View mBaseView) {
			this.mBaseView = mBaseView;
		}

		public TextView getServiceTV() {
			return (TextView) mBaseView.findViewById(R.id.TextViewHistoryService);
		}

		public TextView getDateTV() {
			return (TextView) mBaseView.findViewById(R.id.TextViewHistoryDate);
		}

	}

	/**
	 * Builds a HistoryInfo from one stored JSON value. Records whose ServiceType or
	 * CustomerReferenceNumber equals ITEM_TITLE take the emergency branch; all others read
	 * ServiceName, an optional ServiceProvider block and a dispatch time parsed by
	 * TimeFormatUtils. A JSONException ends only the try block it occurs in, so later fields of
	 * that block stay null.
	 */
	private HistoryInfo parseHistoryInfo(String value) {
		HistoryInfo info = new HistoryInfo();

		String reference = "";
		String serviceType = "";
		String vin = "";

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject = new JSONObject(value);
			reference = jsonObject.getString("CustomerReferenceNumber");
			serviceType = jsonObject.getString("ServiceType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A separate try lets the VIN be read even when the reference or service type is missing.
		// If the JSON itself failed to parse, jsonObject is still empty here and nothing is read.
		try {
			vin = jsonObject.getString("Vin");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Both branches need the Service object; without it the catch at the end returns info
			// with every field null.
			JSONObject serviceObj = jsonObject.getJSONObject("Service");

			if ((serviceType.equalsIgnoreCase(ITEM_TITLE))
					|| (reference.equalsIgnoreCase(ITEM_TITLE))) {
				if (null != vin && !"".equals(vin)) {
					info.setVin(vin);
				}
				// Only this branch passes the reference through formatPhoneNumber; the other
				// branch stores it unchanged.
				info.setReference(SaveRoadsideAssistanceUtils.formatPhoneNumber(reference));
				info.setServiceName(ITEM_TITLE);
				String dispatchTime = serviceObj.getString("TimeOfDispatch");
				// Parsed in the default locale, while the outputs use Locale.US; for example
				// "3/05/21 3:07PM" becomes "Mar 05, 2021" and "3:07PM".
				SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yy h:mma");
				Date date;
				try {
					date = dateFormat.parse(dispatchTime);
				} catch (Exception e) {
					// On any parse failure the record is dated to the moment of parsing, so it
					// sorts as the newest.
					date = new Date();
				}
				SimpleDateFormat outDateFormat = new SimpleDateFormat(DATE_FORMATE, Locale.US);

				info.setDate(outDateFormat.format(date));
				SimpleDateFormat outTimeFormat = new SimpleDateFormat(TIME_FORMATE, Locale.US);
				info.setTime(outTimeFormat.format(date));

			} else {

				String dispatchTime = serviceObj.getString("TimeOfDispatch");
				String serviceName = serviceObj.getString("ServiceName");
				// optJSONObject returns null when the key is absent, leaving the provider fields
				// null so the details screen hides that block. If the block exists but lacks a
				// field, getString throws and every later field of this branch stays unset.
				JSONObject providerObj = jsonObject.optJSONObject("ServiceProvider");
				if (null != providerObj) {
					String streetaddress = providerObj.getString("Address1");
					String city = providerObj.getString("City");
					String providername = providerObj.getString("Name");
					String state = providerObj.getString("State");
					String providerZip = providerObj.getString("Zipcode");

					info.setAddress(streetaddress);
					info.setCity(city);
					info.setProviderName(providername);
					info.setState(state);
					info.setZip(providerZip);
				}
				info.setReference(reference);
				if (null != vin && !"".equals(vin)) {
					info.setVin(vin);
				}
				// An unparsable dispatch time leaves the date and time null.
				Date date = null;
				try {
					date = TimeFormatUtils.getDate(dispatchTime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Type 1 yields the date and type 0 the time; both are null when date is null.
				info.setDate(getDateTime(date, 1));
				info.setTime(getDateTime(date, 0));
				info.setServiceName(serviceName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	// type 1 formats the date part, any other value the 12-hour time part
	private String getDateTime(Date date, int type) {
		// A null result is shown as empty text by both the list and the details screen.
		String result = null;
		if (date == null) {
			return result;
		}

		if (type == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE, Locale.US);
			result = sdf.format(date);
		} else {
			// The time is built by hand from Date's getters, which use the default time zone, in
			// the same shape as TIME_FORMATE: hour 0 with 5 minutes gives "12:05AM", hour 12 gives
			// "12:05PM", and hour 15 with 7 minutes gives "3:07PM".
			int hours = date.getHours();
			String amPm = hours >= 12 ? PM : AM;
			int displayHour = hours > 12 ? hours - 12 : (hours == 0 ? 12 : hours);
			String minutes = date.getMinutes() > 9 ? date.getMinutes() + "" : "0" + date.getMinutes();
			result = displayHour + ":" + minutes + amPm;
		}

		return result;
	}

	/**
	 * Parcelable record handed to the details screen; writeToParcel and createFromParcel must keep
	 * the same field order, so a new field must be added at the same place in both.
	 */
	static class HistoryInfo implements Parcelable {
		private String mServiceName;
		private String mDate;
		private String mTime;
		private String mReference;
		private String mCity;
		private String mState;
		private String mZip;
		private String mProviderName;
		private String mAddress;
		private String mVin;

		public String getServiceName() {
			return mServiceName;
		}

		public void setServiceName(String mServiceName) {
			this.mServiceName = mServiceName;
		}

		public String getDate() {
			return mDate;
		}

		public void setDate(String mDate) {
			this.mDate = mDate;
		}

		public String getTime() {
			return mTime;
		}

		public void setTime(String mTime) {
			this.mTime = mTime;
		}

		public String getReference() {
			return mReference;
		}

		public void setReference(String mReference) {
			this.mReference = mReference;
		}

		public String getCity() {
			return mCity;
		}

		public void setCity(String mCity) {
			this.mCity = mCity;
		}

		public String getState() {
			return mState;
		}

		public void setState(String mState) {
			this.mState = mState;
		}

		public String getZip() {
			return mZip;
		}

		public void setZip(String mZip) {
			this.mZip = mZip;
		}

		public String getProviderName() {
			return mProviderName;
		}

		public void setProviderName(String mProviderName) {
			this.mProviderName = mProviderName;
		}

		public String getAddress() {
			return mAddress;
		}

		public void setAddress(String mAddress) {
			this.mAddress = mAddress;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(mServiceName);
			out.writeString(mDate);
			out.writeString(mTime);
			out.writeString(mReference);
			out.writeString(mCity);
			out.writeString(mState);
			out.writeString(mZip);
			out.writeString(mProviderName);
			out.writeString(mAddress);
			out.writeString(mVin);
		}

		public static final Parcelable.Creator<HistoryInfo> CREATOR = new Parcelable.Creator<HistoryInfo>() {
			public HistoryInfo createFromParcel(Parcel in) {
				HistoryInfo info = new HistoryInfo();
				info.mServiceName = in.readString();
				info.mDate = in.readString();
				info.mTime = in.readString();
				info.mReference = in.readString();
				info.mCity = in.readString();
				info.mState = in.readString();
				info.mZip = in.readString();
				info.mProviderName = in.readString();
				info.mAddress = in.readString();
				info.mVin = in.readString();
				return info;
			}

			public HistoryInfo[] newArray(int size) {
				return new HistoryInfo[size];
			}
		};

		public String getVin() {
			return mVin;
		}

		public void setVin(String mVin) {
			this.mVin = mVin;
		}

	}
}
