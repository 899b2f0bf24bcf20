/*
 * Runs the question list for one chosen disable reason, then moves on to the vehicle location
 * screen. onCreateEqually reads the reason name, title and starting question id from the intent.
 * The id "END" skips the layout and goes straight to onQuestionStop with an empty result;
 * otherwise the questions whose ids begin with getTag's prefix are handed to QuestionListTool.
 * onQuestionStop keeps the answers and, on Android 6.0 and later, checks READ_PHONE_STATE before
 * startVehicleLocationActivity builds the request JSON and opens the next screen.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.QuestionListTool;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.XmlParser;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DisableReasonActivity extends BaseActivity implements QuestionListTool.ICallBack {
	private String mDisableName;
	private List<Question> mQuestions;
	private String mTitle;
	private List<Question> mResult;
	/**
	 * Cleared only on the "END" path, where no layout is set; it makes
	 * startVehicleLocationActivity finish this activity after launching the next screen.
	 */
	private boolean hasQuestion = true; 


	@Override
	public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
		super.onCreateEqually(savedInstanceState);
		localyticsSession.open();
		localyticsSession.tagScreen("Disable Reason Screen");
		localyticsSession.upload();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			mDisableName = b.getString("DISABLE_NAME");
			mTitle = b.getString("Title");
			// DISABLE_QUESTION must be present, since equals is called on it.
			String q = b.getString("DISABLE_QUESTION");
			if (q.equals("END")) {
				hasQuestion = false;
				// The return keeps the layout and question setup below from running on this path.
				onQuestionStop(new ArrayList<Question>(), q);
				return;
			}else {
				setContentView(R.layout.disablereason);

				Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				setTitle(mTitle);

				LinearLayout questionLayout = (LinearLayout) findViewById(R.id.LinearLayoutDisableReason);

				
				try {
					mQuestions = XmlParser.parseXml(getResources().openRawResource(R.raw.question_list));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				List<Question> questionItems = new LinkedList<Question>();
				// For "12Q3" the tag is "12Q", so "12Q1" and "12Q3" are kept but "1Q1" is not.
				String tag = getTag(q);
				for(Question item : mQuestions){
					// The id must begin with the tag, so "1Q" does not take "11Q1"; an empty tag
					// matches every question.
					if(item.getId().startsWith(tag)){
						questionItems.add(item);
					}
				}

				new QuestionListTool(questionItems,questionLayout,this,this);

			}
		}
	}


	/**
	 * find() takes the first digits-Q-digits run anywhere in the string, so "A7Q2" gives "7Q"; a
	 * string with no such run, such as "END", gives "".
	 */
	private String getTag(String str){
		String tag = "";

		LogTool.d("DisableReasonActivity", "start with question:" + str);
		Pattern pattern = Pattern.compile("(\\d+Q)\\d+");
		Matcher matcher = pattern.matcher(str);
		boolean result = matcher.find();
		if(result){
			tag = matcher.group(1);
		}

		return tag;
	}


	@Override
	public void onQuestionStop(List<Question> result,String flag) {
		// Stored for startVehicleLocationActivity, which may run later from the permission
		// callback.
		mResult = result;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Skips a new check while one is still pending, so a second stop report does not start
			// an overlapping request.
			if(!Dexter.isRequestOngoing()) {
				Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
			}
		}
		else {
			startVehicleLocationActivity();
		}

	}
	/**
	 * When the permission is granted the flow goes on. When it is denied, an explanation dialog
	 * appears whose OK asks again and whose cancel closes this screen. The rationale step is
	 * passed straight through with no extra prompt.
	 */
	PermissionListener phoneCallPermissionListener = new PermissionListener() {
		@Override
		public void onPermissionGranted(PermissionGrantedResponse response) {
			startVehicleLocationActivity();
		}

		@Override
		public void onPermissionDenied(PermissionDeniedResponse response) {
			showPermissionDeniedDialog(getString(R.string.call_permission_denied_message), new OkCancelCallback() {
				@Override
				public void onOk() {
					Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
		}

		@Override
		public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
			token.continuePermissionRequest();
		}
	};

	private void startVehicleLocationActivity() {
		Intent intent = new Intent(DisableReasonActivity.this, VehicleLocationActivity.class);
		// The request JSON is built from the reason name and the collected answers, with "no" as
		// the last argument, and is sent as a string extra.
		intent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON",
				SaveRoadsideAssistanceUtils.generate(DisableReasonActivity.this,
						mDisableName, mResult, "no").toJSON().toString());
		startActivity(intent);
		// When questions were shown, this activity stays on the back stack.
		if (hasQuestion == false) {
			DisableReasonActivity.this.finish();
		}
	}


	@Override
	public void onQuestionStart() {

	}


}
