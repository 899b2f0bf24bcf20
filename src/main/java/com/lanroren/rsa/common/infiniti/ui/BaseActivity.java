/*
 * Base screen that routes each Android lifecycle and menu callback through an overridable Equally
 * hook. Any exception from a hook goes to handleException, where it is logged and not thrown
 * further. onCreate locks portrait and initializes Dexter before the create hook, whose base
 * version opens a Localytics session that the pause and resume hooks close and reopen. Menu items
 * are handled here: each redirects through MenusHelper and tags a Localytics event, and the
 * profile item picks the filled or edit screen from the saved registration ID and an edit-mode
 * flag.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.MenusHelper;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.LogTool;
import com.karumi.dexter.Dexter;
import com.localytics.android.LocalyticsSession;

public class BaseActivity extends AppCompatActivity {
    public static final String CDM_SENDOR_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Created in onCreateEqually and null until then, which is why the pause and resume hooks
     * check it.
     */
    protected LocalyticsSession localyticsSession;

    /**
     * Reports which button of showPermissionDeniedDialog was pressed.
     */
    public interface OkCancelCallback {
        void onOk();
        void onCancel();
    }

    /**
     * Subclasses that override this must call super, or localyticsSession stays null.
     */
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        localyticsSession = new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
        localyticsSession.open();
        localyticsSession.tagScreen("BaseActivity");
        localyticsSession.upload();
    }

    /**
     * Returning true lets the options menu be shown; what it displays is decided in
     * onPrepareOptionsMenuEqually.
     */
    public boolean onCreateOptionsMenuEqually(Menu menu) throws RSAException {
        return true;
    }

    /**
     * Only for layouts with a toolbar_title view: the built-in title is blanked and the text goes
     * into that view instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle("");
        TextView titleTextView = ((TextView) findViewById(R.id.toolbar_title));
        titleTextView.setText(title);
    }

    public boolean onPrepareOptionsMenuEqually(Menu menu) throws RSAException {
        return MenusHelper.displayMenu(BaseActivity.this, menu);
    }

    public boolean onOptionsItemSelectedEqually(MenuItem item) throws RSAException {
        // Returns true for items handled here and false for any other, leaving those to the
        // system.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow behaves like Back.
                BaseActivity.this.onBackPressed();
                break;
            case R.id.menu_home:
                MenusHelper.redirectActivity(BaseActivity.this, HomeActivity.class, 0);
                localyticsSession.tagEvent("Menu Home Screen Request");
                break;
            case R.id.menu_support:
                MenusHelper.redirectActivity(BaseActivity.this, SupportMainActivity.class, 0);
                localyticsSession.tagEvent("Menu Support Screen Request");
                break;
            case R.id.menu_about:
                MenusHelper.redirectActivity(BaseActivity.this, AboutUsActivity.class, 0);
                localyticsSession.tagEvent("Menu About US Screen Request");
                break;
            case R.id.menu_profile:
                ProfileInfoProvider profileInfoProvider = ProfileInfoProvider.getProfileInfoInstance(this);
                String registerationId = profileInfoProvider.getRegistrationId();

                // EditMode defaults to true, so until false is stored the profile item opens the
                // edit screen.
                boolean editMode = getSharedPreferences("INFINITI", MODE_PRIVATE).getBoolean("EditMode", true);

                // Example: a saved registration ID with EditMode false opens the filled profile;
                // an empty or missing ID, or EditMode true, opens the edit screen.
                if (registerationId != null && registerationId.length() > 0 && !editMode) {
                    MenusHelper.redirectActivity(BaseActivity.this, ProfileFilledActivity.class, 0);
                } else {
                    MenusHelper.redirectActivity(BaseActivity.this, ProfileEditActivity.class, 0);
                }
                localyticsSession.tagEvent("Menu Profile Screen Request");
                break;
            case R.id.edit_profile:
                Intent i = new Intent(BaseActivity.this, ProfileEditActivity.class);
                // Tells the edit screen it was opened from the filled profile; finish() then
                // removes this screen, so Back does not return to it.
                i.putExtra("className", "ProfileFilledActivity");
                startActivity(i);
                finish();
                break;
            case R.id.menu_update:
                MenusHelper.redirectActivity(BaseActivity.this, PushNotificationActivity.class, Activity.RESULT_FIRST_USER);
                localyticsSession.tagEvent("Menu Update Request");
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the hook fails, the exception is only logged and the item counts as not handled.
        try {
            return onOptionsItemSelectedEqually(item);
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    public void onPauseEqually() throws RSAException {

        // The session is closed before it is uploaded; onResumeEqually reopens it.
        if (localyticsSession != null) {
            localyticsSession.close();
            localyticsSession.upload();
        }
    }

    public void onResumeEqually() throws RSAException {
        if (localyticsSession != null) {
            localyticsSession.open();
        }
    }

    public void onRestartEqually() throws RSAException {
    }

    public void onStartEqually() throws RSAException {
    }

    public void onStopEqually() throws RSAException {
    }

    public void onActivityResultEqually(int requestCode, int resultCode, Intent data) throws RSAException {
    }

    /**
     * Logs the error with the screen's name; a subclass may override this to handle it.
     */
    public void handleException(Exception e) {
        LogTool.e(getClass().getSimpleName(), "Exception in a screen hook", e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested for every screen built on this class.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // Runs before the create hook; if either throws, the rest of the try is skipped and
            // the exception goes to handleException.
            Dexter.initialize(BaseActivity.this.getApplicationContext());
            onCreateEqually(savedInstanceState);
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            return onCreateOptionsMenuEqually(menu);
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
        // A failure while creating the menu returns false, so no menu is shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        // As in the other lifecycle wrappers, the framework step runs before the hook, and a
        // failing hook is only logged.
        super.onDestroy();
        try {
            onDestroyEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void onDestroyEqually() throws RSAException {
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            onPauseEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            onRestartEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            onResumeEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            onStartEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            onStopEqually();
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onActivityResultEqually(requestCode, resultCode, data);
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            return onPrepareOptionsMenuEqually(menu);
        } catch (RSAException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
        // A failure while preparing the menu returns false, so the menu is not shown this time.
        return false;
    }

    /**
     * Shows a dialog that cannot be dismissed with Back or an outside tap, so it closes only
     * through OK or Cancel, each forwarding to the callback; callback must not be null.
     */
    public void showPermissionDeniedDialog(String message, final OkCancelCallback callback) {
        new AlertDialog.Builder(BaseActivity.this)
                .setMessage(message)
                .setPositiveButton(
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onOk();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();

                    }
                }).setCancelable(false).show();
    }
}
