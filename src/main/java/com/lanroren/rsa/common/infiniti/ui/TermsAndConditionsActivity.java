/*
 * Shows the terms and conditions and records the user's acceptance. Accept calls judgeTerms: if
 * the firstFlag preference in startFlag.xml is already true, it goes to HomeActivity; otherwise,
 * when online, it posts the acceptance JSON to the gateway behind a progress dialog. RSAHttpHelper
 * reports back through mHandler. A reply whose header names APP_SVC and LegalTermsAccepted sets
 * firstFlag and opens ProfileEditActivity. Other replies and failures show a data error dialog
 * whose button closes the screen, while being offline shows a retry and close dialog that calls
 * back into this activity. Decline just finishes.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.models.TermsJSONProvider;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.NetworkUtils;
import com.zalroria.rsa.utils.RSAHttpHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the terms and conditions and sends the acceptance
 */
public class TermsAndConditionsActivity extends BaseActivity implements DialogHelper.RSADialogCallback{
    //progressDialog,used to display "loading"
    private ProgressDialog mProgressDialog;
    private String mIntent;
    
    private TextView accept,decline;

    //close button callback of the data error dialog.
    private DialogHelper.RSADialogCallbackOnlyBtn mDataCallBack = new DialogHelper.RSADialogCallbackOnlyBtn() {
        @Override
        public void onOk() {
            finish();
        }
    };

    /**
     * Created while the activity is constructed, so the Handler is bound to the main thread's
     * looper and replies are handled on the UI thread.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped; otherwise the
            // progress dialog is closed first, whatever the outcome.
            if (!isFinishing()) {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            switch (msg.what) {
                // Code 254 only logs the text stored under the error key; the user sees no dialog.
                case 254:
                    Bundle data = msg.getData();
                    LogTool.d("error message", data.getString("error"));
                    break;
                // Code 255 carries either an Exception, which is shown as a data error, or the
                // JSON reply; an obj of any other type falls through to default and is ignored.
                case 255:
                    if (msg.obj instanceof Exception) {
                        mProgressDialog.cancel();
                        TermsAndConditionsActivity.this.showErrorDialog(0,1);
                    } else if (msg.obj instanceof JSONObject) {
                        JSONObject JsonMessage = (JSONObject) msg.obj;
                        LogTool.d("main handle", JsonMessage.toString());
                        Object body = null;
                        try {
                            // If Body is missing, get throws and body stays null, and since
                            // JSONObject.NULL.equals(null) is true, the error dialog below is
                            // shown.
                            body = JsonMessage.get("Body");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        if (JSONObject.NULL.equals(body)) {
                            /**非业务错误*/
                            TermsAndConditionsActivity.this.showErrorDialog(0,1);
                            return;
                        }
                        /**---------------------------------------------------------响应处理-----------------------------------------------------------*/
                        try {
                            // Both header fields are needed to decide the outcome; a missing
                            // Header object throws JSONException and leads to the same error
                            // dialog.
                            if (JsonMessage.getJSONObject("Header").has("ResponseType") && JsonMessage.getJSONObject("Header").has("ResponseService")) {
                                String responseType = JsonMessage.getJSONObject("Header").getString("ResponseType");
                                String responseService = JsonMessage.getJSONObject("Header").getString("ResponseService");

                                // The session id is saved whenever it is present, before the
                                // response type is checked, so it is kept even if the reply is
                                // then treated as an error.
                                if (JsonMessage.getJSONObject("Header") != null && JsonMessage.getJSONObject("Header").has("SessionID")) {
                                    /**---------------------------------------------------------- SessionID ------------------------------------------------------*/
                                    String sessionId = JsonMessage.getJSONObject("Header").getString("SessionID");
                                    SharePreferencesHelper.saveData(TermsAndConditionsActivity.this, "profileInfo", "SessionID", sessionId);
                                }
                                // Only this type and service pair, compared without regard to
                                // case, counts as success.
                                if (responseType.equalsIgnoreCase("APP_SVC") && responseService.equalsIgnoreCase("LegalTermsAccepted")) {
                                    acceptTermsAndConditions();
                                    return;
                                } else {
                                    //error message
                                    TermsAndConditionsActivity.this.showErrorDialog(0, 1);
                                    return;
                                }
                            } else {
                                //error message
                                TermsAndConditionsActivity.this.showErrorDialog(0, 1);
                                return;
                            }
                        } catch (JSONException e) {
                            //error message
                            TermsAndConditionsActivity.this.showErrorDialog(0,1);
                            e.printStackTrace();
                        }
                    }
                default:
                    break;
            }
        }
      }
    };


    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.terms_conditions_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.home_terms_conditions));
        accept = (TextView) findViewById(R.id.terms_conditions_checkbox2);
        decline = (TextView) findViewById(R.id.terms_conditions_checkbox1);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(localyticsSession != null){
                    localyticsSession.tagEvent("Accept on T&C Page");
                }
                judgeTerms();
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

    }
        

    @Override
    public void onDestroyEqually() throws RSAException {
        super.onDestroyEqually();
        // The acceptance request's progress dialog and pending replies go with the screen.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Passing null removes every queued message, so a reply already waiting in the queue is
        // not handled after destroy.
        mHandler.removeCallbacksAndMessages(null);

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
     * A true firstFlag means acceptance is already stored, so no request is sent; false starts the
     * request.
     */
    private void judgeTerms() {
        Boolean firstFlag = SharePreferencesHelper.getDataBoolean(TermsAndConditionsActivity.this, "startFlag.xml", "firstFlag", false);
        if (!firstFlag) {
        	sendAccept();
        }else{
        	Intent intent = new Intent(TermsAndConditionsActivity.this, HomeActivity.class);
            startActivity(intent);
            TermsAndConditionsActivity.this.finish();
        }
    }


    /**
     * showErrorDialog
     */
    private void showErrorDialog(int train, int w) {
        // w selects the dialog. 0 is the offline dialog, whose retry and close buttons report to
        // this activity's onRetry and onClose. 1 is the data error dialog, whose single button
        // finishes the screen. Any other value shows nothing.
        if(w==0){
            DialogHelper.alertDialog(TermsAndConditionsActivity.this, R.string.network_offline_title, R.string.network_offline, R.string.retry, R.string.close, this);
        }else if(w==1){
            DialogHelper.alertDialog(TermsAndConditionsActivity.this, R.string.network_data_error,R.string.close, mDataCallBack);
        }

    }

    /**
     * waiting
     */
    private void waiting(String title) {
        // The earlier dialog is cancelled before a new one replaces it in the field, so the
        // handler always closes the current one.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
        mProgressDialog = new ProgressDialog(this);
        DialogHelper.progressDialog(mProgressDialog, TermsAndConditionsActivity.this, 0, title);
    }


    /**
     * When offline, no request is built and the retry dialog is shown. If the JSON fails to build
     * or is null, nothing is sent and the user stays on the screen.
     */
    private void sendAccept() {
        if (NetworkUtils.isConnected(TermsAndConditionsActivity.this)) {
            JSONObject jsonTC = null;
            try {
                jsonTC = TermsJSONProvider.createJSONObjectTermsConditions(TermsAndConditionsActivity.this, this.getResources().getString(R.string.Application_Key));
                // The progress dialog is shown before the post, so the handler's cancel has
                // something to close when the reply arrives.
                if (null != jsonTC) {
                    waiting(this.getResources().getString(R.string.send_license));
                    new RSAHttpHelper().doPost(getString(R.string.CCAS_Mobile_Gateway), jsonTC.toString(), mHandler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //Retry & close.
            showErrorDialog(0, 0);
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onRetry() {
        // Retry reads firstFlag again and resends only if acceptance is still not stored;
        // otherwise it does nothing.
        Boolean firstFlag = SharePreferencesHelper.getDataBoolean(TermsAndConditionsActivity.this, "startFlag.xml", "firstFlag", false);
    	if (!firstFlag) {
    		sendAccept();
    	}

    }

    @Override
    public void onClose() {
        finish();
    }

    private void acceptTermsAndConditions() {
        // Set the data to confirm that the user has saved the License.
        boolean lisFlag =  SharePreferencesHelper.saveData(TermsAndConditionsActivity.this, "startFlag.xml", "firstFlag", true);
        // saveData reports whether the flag was stored; if it was not, the data error dialog is
        // shown and a later accept sends the request again.
        if (lisFlag == false) {
          this.showErrorDialog(0,1);
        } else {  
        	//the user has saved the License
            Intent intent = new Intent(TermsAndConditionsActivity.this, ProfileEditActivity.class);
            intent.putExtra("firstProfileTag", "firstProfileValue");
            // finish removes this screen from the back stack, so going back from the profile
            // editor does not return to the terms.
            startActivity(intent);
          TermsAndConditionsActivity.this.finish();
        }
    }

}
