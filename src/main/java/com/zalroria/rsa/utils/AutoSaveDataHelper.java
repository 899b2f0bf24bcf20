/*
 * Copies the text of a set of EditText fields into a named preference store through
 * SharePreferencesHelper.saveData, again and again on a timer. The constructor validates the
 * key-to-field map and copies it into a list of pairs. start schedules one shared TimerTask on the
 * Timer's thread, and that task posts each save to the main thread. When validation fails, the
 * task still runs but writes nothing.
 */
package com.zalroria.rsa.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoSaveDataHelper {
	private String mPreferenceName;
	private Context mContext;
	private Timer mTimer = new Timer();
	private List<NameValuePair> mDataSource;
	/**
	 * Cleared by init when any input is null or empty, and it is never set back, so that instance
	 * never saves.
	 */
	private boolean mCanSave = true;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Fires on the Timer's background thread and hands the save to the main thread, where the
	 * fields are edited, so their text is read there. When init rejected its input, or no fields
	 * are registered, nothing is written.
	 */
	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCanSave) {
						if ((mDataSource == null) || (mDataSource.isEmpty())) {
							return;
						}
						Map<String, Object> map = new HashMap<String, Object>();
						for (NameValuePair pair : mDataSource) {
							map.put(pair.getName(), pair.getEditText().getText().toString());
						}
						SharePreferencesHelper.saveData(mContext, mPreferenceName, map);
					}
				}
			});
		}
	};		
	
	private class NameValuePair {
		private String mName;
		private EditText mEditText;
		public NameValuePair(String name, EditText editText) {
			mName = name;
			mEditText = editText;
		}
		public String getName() {
			return mName;
		}
		public EditText getEditText() {
			return mEditText;
		}
	}
	
	public AutoSaveDataHelper(Context context, String preferenceName, Map<String, EditText> dataSource) {
		init(context, preferenceName, dataSource);
	}
	
	/**
	 * The first save runs 2000 ms after this call, then one runs every period milliseconds at a
	 * fixed rate, and period must be positive. The Timer and the task exist once per instance, so
	 * start works only once: a second call, or a call after stop, throws IllegalStateException.
	 */
	public void start(int period) {		
		mTimer.scheduleAtFixedRate(mTask, 2000, period);
	}
	
	public void stop() {
		mTimer.cancel();
	}
	
	private void init(Context context, String preferenceName, Map<String, EditText> dataSource) {		
		if ((context == null) || (preferenceName == null) || preferenceName.trim().length() == 0 
				|| (dataSource == null) || dataSource.isEmpty()) {
			mCanSave = false;
			return;
		}
		mContext = context;
		mPreferenceName = preferenceName;
		
		mDataSource = new ArrayList<NameValuePair>();
		for (String key : dataSource.keySet()) {
			mDataSource.add(new NameValuePair(key, dataSource.get(key)));
		}
	}
}
