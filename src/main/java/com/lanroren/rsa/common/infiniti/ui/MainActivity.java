/*
 * Runs the launch screen that takes the app through its start-up checks before any other screen.
 * On Android M and later, READ_PHONE_STATE is requested through Dexter first. Once granted, or at
 * once on older versions, the push token is registered and a version check is POSTed. Both that
 * response and the later terms-acceptance response arrive at the same mHandler. handleAction sorts
 * them by the Header's ResponseType and ResponseService: accepted terms save the start flag and
 * open profile editing, and anything else is read as version info, giving a forced-update dialog
 * or a delayed goAction. isPassCheckVersion and isOldVersion decide what the shared retry and
 * close buttons do.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.TermsJSONProvider;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.crashlytics.android.Crashlytics;
import com.zalroria.rsa.constants.Constants;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.RequestHeader;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.NetworkUtils;
import com.zalroria.rsa.utils.RSAHttpHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;
import com.google.android.gcm.GCMRegistrar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements DialogHelper.RSADialogCallback {
  /**
   * Set to true only by a forced-update response; after that, onRetry moves on to the next page
   * instead of checking the version again.
   */
  private Boolean isOldVersion = false;
  private Boolean isAccept = false;
  private ProgressDialog mProgressDialog = null;
  /**
   * Becomes true once sendAccept runs, switching the retry and close handlers from the
   * version-check path to the terms path.
   */
  private Boolean isPassCheckVersion = false;
  private final static String TAG = "GCMToken";
  private String registrationId = "";
  /**
   * Static so the anonymous update callback can build the store address for this package; it is
   * set in onCreateEqually.
   */
  public static String PACKAGE_NAME;
  /**
   * Kept so that a terms dialog already on screen can be dismissed before a new one is built.
   */
  private AlertDialog mTermsDialog;
  /**
   * Launch spinner; it is hidden whenever an error, update or terms dialog takes over the screen.
   */
  private ProgressBar mPro;

  @Override
  public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Fabric.with(this, new Crashlytics());
    // A launcher tap that lands on an existing task finishes this extra copy at once. The return
    // skips setContentView, so mPro is never set for that instance.
    if (!isTaskRoot()) {
      final Intent intent = getIntent();
      final String intentAction = intent.getAction();
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
        finish();
        return;
      }
    }
    setContentView(R.layout.main);
    mPro = findViewById(R.id.widget43);
    isAccept = SharePreferencesHelper.getDataBoolean(this, "startFlag.xml", "firstFlag", false);
    PACKAGE_NAME = getPackageName();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // A request still open, such as after a recreate during the system prompt, is not asked
      // again: this instance's listener takes over its answer.
      if (!Dexter.isRequestOngoing()) {
        Dexter.checkPermission(phoneCallPermissionListener, Manifest.permission.READ_PHONE_STATE);
      } else {
        Dexter.continuePendingRequestIfPossible(phoneCallPermissionListener);
      }
    } else {
      // Runtime permissions do not exist below M, so both requests start right away.
      sendPushTokenToServer();
      checkVersion();
    }
  }

  /**
   * On grant, the token and version requests start. On deny, a dialog lets the user ask again or
   * close the app. When a rationale would be shown, the request simply continues without one.
   */
  PermissionListener phoneCallPermissionListener = new PermissionListener() {
    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {

      sendPushTokenToServer();
      checkVersion();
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
          MainActivity.this.finish();
        }
      });
    }


    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
      }
    };

  private void checkVersion() {
    // When offline, the type 0 dialog appears, and its retry comes back here because both flags
    // are still false.
    if (NetworkUtils.isConnected(this)) {
      RSARequestJSONObject rsaRequest = new RSARequestJSONObject();
      RequestHeader header = new RequestHeader(this, this.getString(R.string.Application_Key));
      ProfileInfoProvider profileProvider = ProfileInfoProvider.getProfileInfoInstance(this);
      JSONObject body = profileProvider.checkVersionRequestBody(RSAUtils.getAppVersionName(this));
      rsaRequest.setHeader(header);
      rsaRequest.setBody(body);
      RSAHttpHelper httpHelper = new RSAHttpHelper();
      // The result comes back to mHandler as message 255, carrying a JSONObject or an Exception,
      // or as message 254 with an error string.
      httpHelper.doPost(this.getString(R.string.CCAS_Mobile_Gateway), rsaRequest.toJSON().toString(),
          mHandler);
    } else {
      showErrorDialog(0, 0);
    }
  }

  private void goNextPage() {
    // Waits Constants.SPLASH_SCREEN_TIMES milliseconds on the main thread so the splash screen
    // stays visible before goAction decides where to go.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        goAction();
      }
    }, Constants.SPLASH_SCREEN_TIMES);
  }

  /**
   * Retry for the offline dialog. In the terms phase it resends acceptance only while the flag is
   * still unsaved. In the version phase, a forced update goes to the next page, and anything else
   * repeats the check.
   */
  @Override
  public void onRetry() {
    if (isPassCheckVersion) {
      if (!SharePreferencesHelper.getDataBoolean(this, "startFlag.xml", "firstFlag", false)) {
        sendAccept();
      }
    } else {
      if (isOldVersion) {
        goNextPage();
      } else {
        checkVersion();
      }
    }
  }

  /**
   * Close for the offline dialog: in the terms phase it leaves the app while terms are unaccepted;
   * in the version phase it moves on as if the check had passed.
   */
  @Override
  public void onClose() {
    if (isPassCheckVersion) {
      if (!SharePreferencesHelper.getDataBoolean(this, "startFlag.xml", "firstFlag", false)) {
        finish();
      }
    } else {
      goNextPage();
    }
  }

  @Override
  public void onEnter() {
  }

  /**
   * Reads the flag again because it may have been saved since onCreateEqually.
   */
  private void goAction() {
    isAccept = SharePreferencesHelper.getDataBoolean(this, "startFlag.xml", "firstFlag", false);
    if (isAccept) {
      startActivity(new Intent(this, HomeActivity.class));
      finish();
    } else {
      judgeTerms();
    }
  }

  private void judgeTerms() {
    Boolean flag = SharePreferencesHelper.getDataBoolean(this, "startFlag.xml", "firstFlag", false);
    if (!flag) {
      mPro.setVisibility(View.GONE);
      showTCAlert();
    } else {
      startActivity(new Intent(this, HomeActivity.class));
      finish();
    }
  }

  /**
   * Dismissing the previous dialog keeps two terms dialogs from stacking when this runs more than
   * once.
   */
  private void showTCAlert() {
    if (mTermsDialog != null) {
      if (mTermsDialog.isShowing())
        mTermsDialog.dismiss();
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.term_alert_title));
    builder.setMessage(getString(R.string.term_alert_info1));
    mTermsDialog = builder.create();
    // "View" opens the full terms screen in view mode and finishes this activity, so the terms
    // flow carries on from that screen.
    mTermsDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.term_alert_view),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            Intent intent = new Intent(MainActivity.this, TermsAndConditionsActivity.class);
            intent.putExtra("status", "view");
            startActivity(intent);
            finish();
          }
        });
    // The negative button is the accept action; it sends the acceptance to the server rather than
    // just closing the dialog.
    mTermsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.term_alert_accept),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            sendAccept();
          }
        });
    // Not cancelable, so the user has to choose view or accept.
    mTermsDialog.setCancelable(false);
    // A finishing activity can no longer host a dialog window, so showing is skipped then.
    if (!isFinishing()) {
      mTermsDialog.show();
    }
  }

  private void sendAccept() {
    // Set before the network check, so even when offline the retry and close handlers already
    // follow the terms path.
    isPassCheckVersion = true;
    if (NetworkUtils.isConnected(this)) {
      try {
        JSONObject obj = TermsJSONProvider.createJSONObjectTermsConditions(this,
            this.getResources().getString(R.string.Application_Key));
        // A null request body sends nothing and shows no dialog, and the spinner stays as it was.
        if (obj != null) {
          waiting(this.getResources().getString(R.string.send_license));
          // The spinner is hidden while the progress dialog from waiting covers the screen.
          mPro.setVisibility(View.INVISIBLE);
          RSAHttpHelper mHttpHelper = new RSAHttpHelper();
          mHttpHelper.doPost(this.getString(R.string.CCAS_Mobile_Gateway), obj.toString(), mHandler);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      showErrorDialog(0, 0);
    }
  }

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Responses arriving after the activity began finishing are dropped entirely. Otherwise any
      // progress dialog is cancelled before the message is handled.
      if (!isFinishing()) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.cancel();
        }
        switch (msg.what) {
          // response data
          case 255:
            if (msg.obj instanceof Exception) {
              showErrorDialog(0, 1);
            } else if (msg.obj instanceof JSONObject) {
              JSONObject obj = (JSONObject) msg.obj;
              Object body = null;
              try {
                body = obj.get("Body");
                // If Header is missing, getJSONObject throws after Body was already read; the
                // exception is swallowed, and handleAction later fails on the same missing Header
                // and shows the data error.
                if (obj.getJSONObject("Header") != null && obj.getJSONObject("Header").has("SessionID")) {
                  String sessionId = obj.getJSONObject("Header").getString("SessionID");
                  SharePreferencesHelper.saveData(MainActivity.this, "profileInfo",
                      "SessionID", sessionId);
                }
              } catch (JSONException e1) {
              }
              // a missing or null body counts as a data error
              if (JSONObject.NULL.equals(body)) {
                isOldVersion = false;
                showErrorDialog(0, 1);
              } else {
                handleAction(obj);
              }
            }
            break;
          // request error
          case 254:
            // Message 254 is only logged and shows the user nothing.
            LogTool.d("error message", msg.getData().getString("error"));
            break;
        }
        super.handleMessage(msg);
      }
    }
  };

  /**
   * Forced-update OK opens the store page for this package and finishes. If no activity can open
   * it, showVersionInfo appears instead.
   */
  private DialogHelper.RSADialogCallbackOnlyBtn mCallBack = new DialogHelper.RSADialogCallbackOnlyBtn() {
    @Override
    public void onOk() {
      try {
        RSAUtils utils = new RSAUtils(MainActivity.this);
        utils.openWebSite("https://play.google.com/store/apps/details?id="
            + PACKAGE_NAME);
        finish();
      } catch (Throwable ex) {
        if (ex instanceof ActivityNotFoundException) {
          showVersionInfo();
        }
      }

    }
  };

  /**
   * Same choice as onClose, for the single-button data error dialog.
   */
  private DialogHelper.RSADialogCallbackOnlyBtn mDataCallBack = new DialogHelper.RSADialogCallbackOnlyBtn() {
    @Override
    public void onOk() {
      if (isPassCheckVersion) {
        if (!SharePreferencesHelper.getDataBoolean(MainActivity.this, "startFlag.xml", "firstFlag", false)) {
          finish();
        }
      } else {
        goNextPage();
      }
    }
  };

  /**
   * @param what unused
   * @param type 0 shows the network offline dialog, 1 the data error dialog
   */
  private void showErrorDialog(int what, int type) {
    mPro.setVisibility(View.GONE);
    if (type == 0) {
      DialogHelper.alertDialog(this, R.string.network_offline_title, R.string.network_offline,
          R.string.retry, R.string.close, this);
    } else if (type == 1) {
      DialogHelper.alertDialog(this, R.string.network_data_error, R.string.close,
          mDataCallBack);
    }
  }

  /**
   * @param msg
   */
  private void waiting(String msg) {
    // A new dialog is created on every call, and the field keeps it so mHandler can cancel it when
    // the response arrives.
    mProgressDialog = new ProgressDialog(this);
    DialogHelper.progressDialog(mProgressDialog, this, ProgressDialog.STYLE_SPINNER, msg);
  }

  /**
   * @param response
   * @throws JSONException
   */
  private void checkVersion(JSONObject response) throws JSONException {
    // Expects Body.ServiceResponse.VersionUpdateInfo.IsForcedUpdate. A missing level throws
    // JSONException up to handleAction, which shows the data error.
    JSONObject body = response.getJSONObject("Body");
    JSONObject serviceResponse = body.getJSONObject("ServiceResponse");
    JSONObject versionUpdateInfo = serviceResponse.getJSONObject("VersionUpdateInfo");
    Boolean isForcedUpdate = versionUpdateInfo.getBoolean("IsForcedUpdate");
    if (isForcedUpdate) {
      // Marks the version as forced-old so that a later onRetry goes to the next page instead of
      // checking again.
      isOldVersion = true;
      mPro.setVisibility(View.GONE);
      DialogHelper.alertDialog(this, R.string.version_issue_text, R.string.version_ok, mCallBack);
    } else {
      goNextPage();
    }
  }

  private void acceptTermsAndConditions() {
    // saveData's result decides the outcome: on success, the profile editor opens marked as the
    // first profile; on failure, the data error dialog appears.
    if (SharePreferencesHelper.saveData(this, "startFlag.xml", "firstFlag", true)) {
      Intent intent = new Intent(this, ProfileEditActivity.class);
      intent.putExtra("firstProfileTag", "firstProfileValue");
      startActivity(intent);
      finish();
    } else {
      showErrorDialog(0, 1);
    }
  }

  /**
   * @param response
   */
  private void handleAction(JSONObject response) {
    try {
      // Without both ResponseType and ResponseService in the Header, the response is ignored and
      // no dialog appears.
      if (response.getJSONObject("Header").has("ResponseType")) {
        if (response.getJSONObject("Header").has("ResponseService")) {
          String responseCode = response.getJSONObject("Header").getString("ResponseType");
          String responseService = response.getJSONObject("Header").getString("ResponseService");
          // Example: ResponseType "APP_SVC" with ResponseService "LegalTermsAccepted" accepts the
          // terms. The same service with another type is an error. Any other service is handled as
          // a version response.
          if (responseCode.equalsIgnoreCase("APP_SVC")
              && responseService.equalsIgnoreCase("LegalTermsAccepted")) {
            acceptTermsAndConditions();
          } else if (responseService.equalsIgnoreCase("LegalTermsAccepted")) {
            showErrorDialog(0, 1);
          } else {
            checkVersion(response);
          }
        }
      }
    } catch (JSONException e) {
      showErrorDialog(0, 1);
    }
  }

  /**
   * Fallback for when no store app can open the update page; its OK button closes the app.
   */
  private void showVersionInfo() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder
        .setMessage(
            com.lanroren.rsa.common.infiniti.R.string.termsDialog)
        .setCancelable(true)
        .setPositiveButton(com.lanroren.rsa.common.infiniti.R.string.version_ok,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
              }
            });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Buttons of the no-push dialog: retry asks for push again; close leaves the version check, which
   * runs beside it, to go on by itself.
   */
  private DialogHelper.RSADialogCallback mPushCallBack = new DialogHelper.RSADialogCallback() {
    @Override
    public void onRetry() {
      sendPushTokenToServer();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onEnter() {
    }
  };

  /**
   * send Gcm registry id request to CCAS server
   */
  private void sendPushTokenToServer() {
    try {
      // Make sure the device has the proper dependencies.
      GCMRegistrar.checkDevice(this);

      // Make sure the manifest was properly set.
      GCMRegistrar.checkManifest(this);
      registrationId = GCMRegistrar.getRegistrationId(this);
      LogTool.d(TAG, registrationId);
      // An empty id means the device has no registration yet, so registration is requested.
      // Otherwise the stored id is sent to the server after setSubmittedToCCAS(false).
      if (registrationId.equals("")) {
        GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
      } else {
        RSAUtils utils = new RSAUtils(this);
        utils.setSubmittedToCCAS(false);
        utils.sendRegisterIdToCCAS(registrationId);
      }
    } catch (UnsupportedOperationException exc) {
      RSAUtils.showSingleMessageDialogWithTitle(this, 0, R.string.noPushMessage, R.string.retry,
          R.string.close, mPushCallBack);
    } catch (IllegalStateException exc) {
      RSAUtils.showSingleMessageDialogWithTitle(this, 0, R.string.noPushMessage, R.string.retry,
          R.string.close, mPushCallBack);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
