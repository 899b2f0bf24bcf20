/*
 * Shows the assigned service provider and runs a confirmation question flow. onCreateEqually reads
 * the provider from a push-message JSON stored in shared preferences and formats its address. It
 * then adds a bold, tappable support-number span to the footer and hands the parsed questions to
 * QuestionListTool, which reports back through onQuestionStart and onQuestionStop. The stop flag
 * chooses the next step: open feedback, show a completed-service button, or offer a call-back
 * dialog. A "no thanks" answer sets mNeedKillProcess, which is acted on only in the next
 * onStopEqually.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.CallSpan;
import com.lanroren.rsa.common.infiniti.utils.QuestionListTool;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.Question;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.RSADialogHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;
import com.zalroria.rsa.utils.XmlParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ConfirmationActivity extends BaseActivity implements View.OnClickListener, QuestionListTool.ICallBack {
	private TextView mTextView;
	private String mStr = null;
	private String mServiceProviderPhone;
	private String mName;
	private View mLinearLayoutServiceProviderAddress;
	private View mLinearLayoutCompleteService;
	private TextView mTextViewServiceProviderAddress;
	private RSAUtils mUtils;
	/**
	 * Set only by the call-back dialog's negative choice; read in onStopEqually after the base
	 * class has stopped.
	 */
	private boolean mNeedKillProcess = false;
	private List<Question> mQuestions;

	@Override
	public void onCreateEqually(Bundle savedInstanceState)
			throws RSAException {
		super.onCreateEqually(savedInstanceState);
		setContentView(R.layout.confirmation);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setTitle(getString(R.string.confirmation_activity_title));
		localyticsSession.open();
		localyticsSession.tagScreen("Confirmation Screen");
		localyticsSession.upload();
		mUtils = new RSAUtils(this);

		LinearLayout questionLayout = (LinearLayout) findViewById(R.id.LinearLayoutConfirmationQuestion);

		mTextViewServiceProviderAddress = (TextView) findViewById(R.id.TextViewServiceProviderAddress);
		try {
			// Parse errors are only printed, so mQuestions can stay null, and that value is what
			// QuestionListTool receives.
			mQuestions = XmlParser.parseXml(getResources().openRawResource(R.raw.question_list_confirmation));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With nothing stored, the empty default makes new JSONObject throw, which lands in the
		// JSONException branch below.
		String pushNotifMsgsJson =
				SharePreferencesHelper.getDataString(
						ConfirmationActivity.this,
						"PUSH_NOTIFICATION_MESSAGES",
						"PUSH_NOTIFICATION_MESSAGES", "");

		JSONObject pushNotifMsgs = null;

		try {
			pushNotifMsgs = new JSONObject(pushNotifMsgsJson);

			// A missing Body, ServiceProvider or any field read here throws JSONException and
			// skips the rest of the address setup.
			mServiceProviderPhone =
					pushNotifMsgs.getJSONObject("Body").getJSONObject("ServiceProvider").getString("PhoneNumber");
			mName =
					pushNotifMsgs.getJSONObject("Body").getJSONObject("ServiceProvider").getString("Name");

			JSONObject serviceProvider = pushNotifMsgs.getJSONObject("Body").getJSONObject("ServiceProvider");

			String state = serviceProvider.getString("State");
			String city = TextChangeUtil.firstCapTextChange(serviceProvider.getString("City"));
			String stateStr = TextChangeUtil.changeStateString(state);
			// A non-empty city gets a trailing comma, so the third line reads, for example,
			// "Austin," followed by state and zip; an empty city adds nothing.
			if (!"".equals(city)){
				city = city + ",";
			}

			String name = TextChangeUtil.firstCapTextChange(serviceProvider.getString("Name"));

			String address1 = TextChangeUtil.firstCapTextChange(serviceProvider.getString("Address1"));

			String address2 = TextChangeUtil.firstCapTextChange(serviceProvider.getString("Address2"));

			String zip = serviceProvider.getString("Zipcode");

			// Placeholders are filled in argument order: the name on the first line, both address
			// lines on the second, and city, state and zip on the third.
			String address = mUtils.buildString("{0}\n{1} {2}\n{3} {4} {5}",
					name, address1, address2, city, stateStr, zip);
			mTextViewServiceProviderAddress.setText(address);
		} catch (JSONException e) {
			// finish() only schedules the close, so the view lookups and question setup below
			// still run.
			finish();
		}

		mLinearLayoutServiceProviderAddress = findViewById(R.id.LinearLayoutServiceProviderAddress);

		mLinearLayoutCompleteService = findViewById(R.id.LinearLayoutCompleteService);

		textCallAction();
		new QuestionListTool(mQuestions,questionLayout,this,this);
	}

	/**
	 * Calls removeUpdate on the utils before opening feedback; this activity is not finished here,
	 * so it stays on the back stack.
	 */
	private void goToFeedBack() {
		mUtils.removeUpdate();
		Intent intent = new Intent(ConfirmationActivity.this,
				FeedbackActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonServiceCompletedProcess) {
			goToFeedBack();
		}
	}

	/**
	 * The analytics session is closed and uploaded before the base stop runs; killProcess is
	 * reached only after "no thanks" was picked in the call-back dialog.
	 */
	@Override
	public void onStopEqually() throws RSAException {
		LogTool.d("ConfirmationActivity", "onStopEqually");
		if(localyticsSession!=null){
			localyticsSession.close();
			localyticsSession.upload();
		}
		super.onStopEqually();
		if (mNeedKillProcess)
			mUtils.killProcess();

	}

	@Override
	public void onQuestionStop(List<Question> result,String flag) {

		// Any flag other than these three strings leaves the screen unchanged.
		if(flag.equals("SUCCESS")){
			mLinearLayoutCompleteService.setVisibility(View.GONE);
			goToFeedBack();
		}else if(flag.equals("END")){
			mLinearLayoutCompleteService.setVisibility(View.VISIBLE);
			// The button is wired only when END arrives; onClick routes its tap to goToFeedBack.
			mLinearLayoutCompleteService.findViewById(
					R.id.ButtonServiceCompletedProcess)
					.setOnClickListener(ConfirmationActivity.this);
		}else if(flag.equals("SERVICE_NOT_ARRIVED")){
			
			RSADialogHelper.RSADialogListener listener = new RSADialogHelper.RSADialogListener(){

				@Override
				public void onPositive() {
					LogTool.d("onQuestionStop", "Call Service Provider");
					LogTool.d("onQuestionStop","mServiceProviderPhone="+mServiceProviderPhone);
					mUtils.doCall(mServiceProviderPhone, mName);
					
				}

				@Override
				public void onNeutral() {
					LogTool.d("onQuestionStop", "Call InfinitiLink Assist");
					mUtils.doCall();
				}

				@Override
				public void onNegative() {
					mNeedKillProcess = true;
				}
				
			};
			
			// A missing number, an empty one or the literal text "null" all select the shorter
			// dialog, which omits the provider option and offers only the support line and "no
			// thanks".
			if (!"".equals(mServiceProviderPhone) && mServiceProviderPhone != null && !"null".equals(mServiceProviderPhone)) {
				RSADialogHelper.alertDialog(
						ConfirmationActivity.this,
						R.string.do_you_want_a_call_back,
						R.string.call_service_provider,
						R.string.call_Infinitilink_roadside,
						R.string.no_thanks,
						listener);
			} else {
				RSADialogHelper.alertDialog(
						ConfirmationActivity.this,
						R.string.do_you_want_a_call_back,
						R.string.call_Infinitilink_roadside,
						R.string.no_thanks,
						listener);
			}
		}

	}


	@Override
	public void onQuestionStart() {
		// Hides the address and completed-service panels while questions are answered;
		// onQuestionStop shows the button again only for END.
		if(mLinearLayoutServiceProviderAddress.getVisibility() == View.VISIBLE){
			mLinearLayoutServiceProviderAddress.setVisibility(View.GONE);
		 }
		if(mLinearLayoutCompleteService.getVisibility() == View.VISIBLE){
			mLinearLayoutCompleteService.setVisibility(View.GONE);
		 }
		
	}
	
	/**
	 * Characters 47 through 60 of the footer string get both bold style and a CallSpan for the
	 * support number, so the string must be at least 61 characters long or setSpan throws
	 * IndexOutOfBoundsException.
	 */
	private void textCallAction() {
		mTextView =(TextView)findViewById(R.id.confirmation_tottom_info_text);
		mStr =getResources().getString(R.string.confirmation_bottom_info_str);
		SpannableString spannableString = new SpannableString(mStr);
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		spannableString.setSpan(bold, 47, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String number = "tel://" + getString(R.string.support_Number);
		CallSpan myCallSpan =new CallSpan(number,ConfirmationActivity.this,getString(R.string.support_Number),"",false);
		spannableString.setSpan(myCallSpan, 47, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(spannableString);
		// Without LinkMovementMethod the TextView would not pass taps on to the CallSpan.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}

}
