/*
 * Helpers for the roadside-assistance app, most of them bound to the Context given at
 * construction. saveRoadsideCallRequest fills in a request's location, VIN, timestamp and call ID,
 * records the ID and VIN in preferences, and posts the request to the CCAS gateway. The
 * registration methods manage the C2DM token and a stored "submitted to CCAS" flag;
 * startClosedLoopRequest reads that flag to decide whether to start the pulling
 * NotificationService. The call methods dial the CCAS number, either directly or with DTMF
 * arguments taken from the profile. Static helpers handle scaling, text checks, HTTP text fetches
 * and one retry/close error dialog at a time.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.Notifier;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.RegistrationHandler;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.services.NotificationService;
import com.zalroria.rsa.services.PushNotificationService;
import com.zalroria.rsa.utils.ContactsHelper;
import com.zalroria.rsa.utils.DeviceUtils;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.PhoneCallHelper;
import com.zalroria.rsa.utils.RSAHttpHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;
import com.zalroria.rsa.utils.TimeFormatUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RSAUtils {
	private Context mContext;
	/**
	 * VIN of the last saveRoadsideCallRequest: the profile's temporary VIN if it has one, else the
	 * request's own.
	 */
	private String Vin;

	/**
	 * Shared by every caller, so a new error dialog is skipped while an earlier one is still
	 * showing.
	 */
	static AlertDialog mSingleMessageDialog;
	/**
	 * Call ID from the most recent saveRoadsideCallRequest, kept in a static so other code can
	 * read it.
	 */
	public static String Uuid;

	public RSAUtils(Context context) {
		mContext = context;
	}

	/**
	 * Converts a design size to pixels as size * 2 / 3 * density. For example, 30 at density 2.0
	 * gives 40. The context must be an Activity because of the cast.
	 */
	public static float getDifferentResolutionXY(Context context, float size) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float fscale = dm.density;
		return size * 2 / 3 * fscale;
	}

	/**
	 * The string must have at least one character; an empty string makes substring(0, 1) throw.
	 */
	public static String initialsInCapitals(String str) {
		// 先分别取该字符串中的头一个字母和剩下的字符串：
		String headLetter = str.substring(0, 1); // 取第一个字母
		headLetter = headLetter.toUpperCase();
		String leaveLetter = str.substring(1, str.length()); // 第二个至最后一个的字母
		// 在上面的结果前加上大写拼成新串
		return headLetter + leaveLetter;
	}

	/**
	 * True only for exactly five ASCII digits: "12345" passes, while "1234" and "12345-6789" fail.
	 */
	public static boolean validateZicope(String zicpoeStr) {
		Pattern pattern = Pattern.compile("^\\d{5}$");
		return pattern.matcher(zicpoeStr).matches();
	}

	/**
	 * Commas and spaces are removed first, and the rest must be one or more ASCII letters or
	 * digits. "A1, B2" becomes "A1B2" and passes. "" and ", " fail because nothing is left.
	 */
	public static boolean clearSpecialCharecter(String aimStr) {
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		return pattern.matcher(aimStr.replace(",", "").replace(" ", ""))
				.matches();
	}

	// 返回相应的编码值
	public static String getTextContent(String textPath, String encoding)
			throws Exception {
		URL url = new URL(textPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(60 * 1000);
		// Any status other than 200 gives null, so callers must check for null.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			byte[] data;
			// The stream is closed and the connection let go, also when the read throws.
			try (InputStream in = conn.getInputStream()) {
				data = readStream(in);
			} finally {
				conn.disconnect();
			}
			System.out.println(new String(data, encoding));
			return new String(data, encoding);
		}
		conn.disconnect();
		return null;
	}

	/**
	 * 从流中读取数据
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * With remove true, the stored push messages are deleted before HomeActivity starts.
	 */
	public void goToHomePage(boolean remove) {
		if (remove)
			removeUpdate();
		Intent intent = new Intent(mContext, HomeActivity.class);
		mContext.startActivity(intent);
	}
	
	public void fireClearOutOfDate() {
		Intent clearTrigger = new Intent(
				"com.crosscountry.notification.clear.trigger");
		mContext.sendBroadcast(clearTrigger);
	}

	public static String getMazdaString(String key) {
		return key.replaceAll("A", "A");
	}

	public void removeUpdate() {
		SharePreferencesHelper.delData(mContext, "PUSH_NOTIFICATION_MESSAGES",
				"PUSH_NOTIFICATION_MESSAGES");
	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Notifier.PUSH_NOTIFICATION_ID);
	}

	/**
	 * Reads Body.NotificationEventType. It returns -1 if the JSON cannot be parsed or either key
	 * is missing.
	 */
	public int getNotificationType(String messageJson) {
		int type = -1;
		try {
			JSONObject messageJsonObj = new JSONObject(messageJson);
			JSONObject body = messageJsonObj.getJSONObject("Body");
			type = body.getInt("NotificationEventType");
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "getNotificationType", e);
		}
		return type;
	}

	/**
	 * Fills in data's Body before posting it. DisablementLocation is built from the address and
	 * the coordinates, then come a current TimeStamp, the VIN and a fresh RSACallUniqueID. The ID
	 * and VIN are saved to preferences, and sendData posts the result. Each JSON step logs its own
	 * failure and goes on, so a request is still sent even when a field could not be set.
	 */
	public void saveRoadsideCallRequest(JSONObject data, JSONObject addressJson,
			JSONObject locationJson, Handler handler) {
		// With no location, or JSON null, it falls back to Coordinates of latitude 0.0 and
		// longitude 0.0, so getJSONObject("Coordinates") below finds an object.
		if (locationJson == null || JSONObject.NULL.equals(locationJson)) {
			locationJson = new JSONObject();
			try {
				JSONObject location = new JSONObject();
				location.put("Latitude", 0.0);
				location.put("Longitude", 0.0);
				locationJson.put("Coordinates", location);
			} catch (JSONException e) {
				LogTool.e("RSAUtils", "saveRoadsideCallRequest", e);
			}
		}
		JSONObject disablementLoc = new JSONObject();
		try {
			disablementLoc.put("Address", addressJson);
			disablementLoc.put("GeographicCoordinates", locationJson == null ? JSONObject.NULL
					: locationJson.getJSONObject("Coordinates"));
			data.getJSONObject("Body").put("DisablementLocation", disablementLoc);
			String time = TimeFormatUtils.getJsonTime(System
					.currentTimeMillis());
			data.getJSONObject("Body").put(
					"TimeStamp", time);
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "saveRoadsideCallRequest", e);
		}
		
		try{
			ProfileInfoProvider provider = ProfileInfoProvider
					.getProfileInfoInstance(mContext);
			// The VIN is replaced only when a temporary VIN exists (getTempVin gives "" when
			// none). Otherwise the request's own VIN is the one kept for its call ID.
			if(provider.getTempVin() != null && provider.getTempVin().length() > 0){
				String tempVin = provider.getTempVin();
				data.getJSONObject("Body").getJSONObject("Vehicle").put(
						"Vin", tempVin);
				Vin = tempVin;
			} else {
				Vin = data.getJSONObject("Body").getJSONObject("Vehicle").optString("Vin", null);
			}
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "saveRoadsideCallRequest", e);
		}
		
		try{
			
			// A random UUID per request. It is assigned to the static Uuid only after the put into
			// Body succeeds.
			String uuid = UUID.randomUUID().toString();
			data.getJSONObject("Body").put("RSACallUniqueID", uuid);
			
			Uuid = uuid;
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "saveRoadsideCallRequest", e);
		}
		
		saveUuidAndVin(Uuid, Vin);
		sendData(data, handler);
	}
	
	/**
	 * Stores the VIN under the call's UUID in the "histroyProfile" preferences, one entry per
	 * call.
	 */
	private void saveUuidAndVin(String Uuid,String Vin){
		
		SharePreferencesHelper.saveData(mContext, "histroyProfile", Uuid, Vin);
		
	}

	/**
	 * Posts the JSON text to the CCAS gateway URL from resources and passes handler on to
	 * RSAHttpHelper.
	 */
	public void sendData(JSONObject data, Handler handler) {
		LogTool.d(getClass().getName(), data.toString());
		RSAHttpHelper request = new RSAHttpHelper();
		request.doPost(mContext.getString(R.string.CCAS_Mobile_Gateway),
				data.toString(), handler);
	}

	public String buildString(String patten, Object... args) {
		return MessageFormat.format(patten, args);
	}

	public void doCall(String phoneNumber, String extension) {
		doNormalCall(phoneNumber);
	}

	// dail with has Extension Phone Number
	public String[] buildCallArgs(boolean usePrimaryNumber) {
		String[] attachMsg = new String[3];
		TelephonyManager mTM = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.d("DTMF Number", "mTM.getPhoneType(): " + mTM.getPhoneType());
		Log.d("DTMF Number", "android.os.Build.MANUFACTURER: "
				+ Build.MANUFACTURER);
		switch (mTM.getPhoneType()) {
		case TelephonyManager.PHONE_TYPE_GSM:
			attachMsg[0] = ",7";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			if (android.os.Build.MANUFACTURER.equalsIgnoreCase("htc")) {
				attachMsg[0] = ",7";
			} else {
				attachMsg[0] = ",,,,7";
			}
			break;
		default:
			attachMsg[0] = ",,,,7";
		}
		if (usePrimaryNumber) {
			attachMsg[1] = "1";
		} else {
			attachMsg[1] = "2";
		}

		ProfileInfoProvider profileProvider = ProfileInfoProvider
				.getProfileInfoInstance(mContext);
		attachMsg[2] = profileProvider.getPersonInfo().getPhone();
		return attachMsg;
	}

	// It is use pull mode to get data
	private void startCloseLoopRequestWithPull() {
		LogTool.d("RSAUtils", "startCloseLoopRequestWithPull");
		NotificationService.increaseRequestPullNum(mContext);
		Intent mServiceIntent = new Intent(mContext,
				NotificationService.class);
		mServiceIntent.putExtra("CCAS_GATEWAY",
				mContext.getString(R.string.CCAS_Mobile_Gateway));
		mServiceIntent.putExtra("ApplicationKey",
				mContext.getString(R.string.Application_Key));
		mContext.startService(mServiceIntent);
	}

	/**
	 * On API levels above 7, pulling starts only while the "submitted to CCAS" flag is false. On
	 * older levels it always starts.
	 */
	public void startClosedLoopRequest() {
		LogTool.d("RSAUtils", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			// If android os Version >2.1, pull only when not yet submitted to CCAS.
			if (!hasSubmittedToCCAS()) {
				LogTool.d("RSAUtils",
						"start pull due hasSubmittedToCCAS="
								+ hasSubmittedToCCAS());
				startCloseLoopRequestWithPull();
			}
		} else {
			startCloseLoopRequestWithPull();
		}
	}

	public void urlCall() {
		Uri uri = Uri.parse("tel:"
				+ mContext.getString(R.string.CCAS_Phone_Number));
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(uri);
		mContext.startActivity(intent);
	}

	/**
	 * Without a profile phone it makes a plain call to the CCAS number. Otherwise it sets the DTMF
	 * arguments and CCAS number on the shared PhoneCallInfo, saves a contact with the oem name,
	 * icon and full DTMF number, and then places the call through PhoneCallHelper.
	 */
	public void doCall(boolean usePrimaryNumber) {
		String[] call_args = buildCallArgs(usePrimaryNumber);
		if (call_args[2] == null) {
			doNoneDTMFCall();
		} else {
			PhoneCallHelper.PhoneCallInfo phoneCallInfo = PhoneCallHelper.getPhoneCallInfo();
			phoneCallInfo.setAttachMsg(buildCallArgs(usePrimaryNumber));
			phoneCallInfo.setPhoneNumber(mContext
					.getString(R.string.CCAS_Phone_Number));
			ContactsHelper.ContactInfo contactInfo = ContactsHelper.getContactInfoInstance();
			contactInfo.setName(mContext.getString(R.string.oem_name));
			contactInfo.setPhotoResourceId(R.drawable.ic_launcher_app);
			contactInfo.setPhoneNumber(mContext
					.getString(R.string.CCAS_Phone_Number));

			contactInfo.setFullPhoneDTMFNumber(PhoneCallHelper
					.genFullPhoneNumber(mContext, phoneCallInfo));

			ContactsHelper.insertContact(mContext, contactInfo);

			PhoneCallHelper.call(mContext, phoneCallInfo);
		}
	}

	public void doNoneDTMFCall() {
		String phoneNumber = "tel://"
				+ mContext.getString(R.string.CCAS_Phone_Number);
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
		mContext.startActivity(i);
	}

	public void doNormalCall(String phoneNumber) {
		String url = "tel://" + phoneNumber;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		mContext.startActivity(intent);
	}

	public void openWebSite(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mContext.startActivity(intent);
	}

	public void doCall() {
		doNoneDTMFCall();
	}

	public void doNormalCall(String phoneNumber, String extension) {
		doNormalCall(phoneNumber);
	}

	/**
	 * True only when Body.Case.Send911EmergencyHelp is exactly "yes". Parse errors and missing
	 * keys give false.
	 */
	public boolean isEmergency(String messageJson) {
		boolean isEmergency = false;
		try {
			JSONObject messageJsonObj = new JSONObject(messageJson);
			JSONObject body = messageJsonObj.getJSONObject("Body");
			JSONObject caseJSON = body.getJSONObject("Case");
			String case911 = caseJSON.getString("Send911EmergencyHelp");
			isEmergency = case911.equals("yes");
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "isEmergency", e);
		}
		return isEmergency;
	}

	/**
	 * Turns null into JSONObject.NULL. org.json's put drops the key when the value is null, so
	 * this keeps the key with an explicit null.
	 */
	public static Object getValue(Object obj) {
		return obj == null ? JSONObject.NULL : obj;
	}

	public void killProcess() {
	}


	/**
	 * address must be non-null. Street maps to StreetAddress1 and Street1 maps to StreetAddress2,
	 * and missing fields become JSON null.
	 */
	public JSONObject getAddressJson(Address address) {
		JSONObject json = new JSONObject();
		try {
			json.put("City", getValue(address.getCity()));
			json.put("State", getValue(address.getState()));
			json.put("StreetAddress1", getValue(address.getStreet()));
			json.put("StreetAddress2", getValue(address.getStreet1()));
			json.put("Zip", getValue(address.getZip()));
		} catch (JSONException e) {
			LogTool.e("RSAUtils", "getAddressJson", e);
		}
		return json;
	}

	public void setBackoff(long backoff) {
		LogTool.d("RSAUtils", "setBackoff:" + backoff);
		SharePreferencesHelper.saveData(mContext, "C2DM_DATA", "backoff",
				Long.valueOf(backoff));
	}

	/**
	 * Falls back to Constants.C2DM.DEFAULT_BACKOFF when no value has been saved.
	 */
	public long getBackoff() {
		long backoff = SharePreferencesHelper.getDataLong(mContext,
				"C2DM_DATA", "backoff", Constants.C2DM.DEFAULT_BACKOFF);
		return backoff;
	}

	/**
	 * Clears the submitted flag first, so closed-loop pulling starts again until the new token is
	 * sent. The C2DM REGISTER intent carries a PendingIntent for this app and the sender account.
	 */
	public void register() {
		setSubmittedToCCAS(false);
		String emailOfSender = mContext.getString(R.string.Email_Of_Sender);
		LogTool.d("RSAUtils", "Email_Of_Sender=" + emailOfSender);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(mContext, 0,
				new Intent(), 0));
		intent.putExtra("sender", emailOfSender);
		mContext.startService(intent);
	}

	public void sendBroadcast(String action) {
		Intent broadcast = new Intent(action);
		mContext.sendBroadcast(broadcast);
	}

	public void setSubmittedToCCAS(boolean isSubmittedToCCAS) {
		LogTool.d("RSAUtils", "setSubmittedToCCAS=" + isSubmittedToCCAS);
		SharePreferencesHelper.saveData(mContext, "C2DM_DATA",
				"submited_to_ccas", Boolean.valueOf(isSubmittedToCCAS));
	}

	/**
	 * Reads the key as spelled "submited_to_ccas", the same key setSubmittedToCCAS writes. It
	 * defaults to false.
	 */
	public boolean hasSubmittedToCCAS() {
		boolean submit = SharePreferencesHelper.getDataBoolean(mContext,
				"C2DM_DATA", "submited_to_ccas", false);
		LogTool.d("RSAUtils", "hasSubmittedToCCAS=" + submit);
		return submit;
	}

	/**
	 * Created on first use and reused by later registration posts from this instance.
	 */
	private Handler mHandler;

	/**
	 * Returns without sending if the registration ID or the profile phone is null or empty.
	 * Otherwise it clears RegistrationHandler's shutdown state and posts a REG_DEVTKN_PUSH request
	 * with the phone, the token type "GCM", the token and the device ID.
	 */
	public void sendRegisterIdToCCAS(String registrationID) {
		String phoneNumber = ProfileInfoProvider.getProfileInfoInstance(
				mContext).getPersonInfo().getPhone();
		if (registrationID == null || phoneNumber == null
				|| phoneNumber.length() == 0 || registrationID.length() == 0) {
			LogTool.i("RSAUtils", "please check the phoneNumber");
			return;
		}
		RegistrationHandler.setIsShutdown(mContext, false);
		if (mHandler == null) {
			mHandler = new RegistrationHandler(mContext);
		}
		RSAHttpHelper rsaHttpHelper = new RSAHttpHelper();
		RSARequestJSONObject rsaJson = new RSARequestJSONObject();

		RequestHeader header = new RequestHeader(mContext, "REG_DEVTKN_PUSH",
				mContext.getString(R.string.Application_Key));
		rsaJson.setHeader(header);

		JSONObject body = new JSONObject();
		try {
			body.put("DevicePhoneNumber", phoneNumber);
			body.put("NotificationType", "GCM");
			body.put("DeviceToken", registrationID);
			body.put("UdId", DeviceUtils.getDeviceId(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		rsaJson.setBody(body);
		LogTool.d("RSAUtils", "SendCCAS RegisterToken=" + rsaJson.toJSON().toString());
		rsaHttpHelper.doPost(
				mContext.getString(R.string.CCAS_Mobile_Gateway),
				rsaJson.toJSON().toString(), mHandler);
	}

	public void unRegister() {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(mContext, 0,
				new Intent(), 0));
		mContext.startService(intent);
	}

	/**
	 * Starts PushNotificationService with the same gateway and key extras as the pull service.
	 */
	public void getNotificationData() {
		Intent mServiceIntent = new Intent(mContext,
				PushNotificationService.class);
		mServiceIntent.putExtra("CCAS_GATEWAY",
				mContext.getString(R.string.CCAS_Mobile_Gateway));
		mServiceIntent.putExtra("ApplicationKey",
				mContext.getString(R.string.Application_Key));
		mContext.startService(mServiceIntent);
	}

	/**
	 * Returns "" when the version name is null or empty, or when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (versionName != null && versionName.length() > 0) {
				return versionName;
			}
			return "";
		} catch (Exception e) {
			LogTool.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public static void showSingleMessageDialogWithTitle(final Context context,
			int title, final int msg, final int left, final int right,
			DialogHelper.RSADialogCallback callback) {
		// The Handler is bound to the calling thread's Looper, so that thread needs one. The delay
		// of 0 runs the dialog on its next loop turn.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mSingleMessageDialog != null
						&& mSingleMessageDialog.isShowing()) {
					return;
				}

				AlertDialog.Builder normalDialog = new AlertDialog.Builder(
						context);
				normalDialog
						.setTitle("Error")
						.setMessage(msg)
						.setPositiveButton(left,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										callback.onRetry();
									}
								})
						.setNegativeButton(right,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										callback.onClose();
									}
								}).setCancelable(false);
				mSingleMessageDialog = normalDialog.create();

				mSingleMessageDialog.show();
			}
		}, 0);
	}
}
