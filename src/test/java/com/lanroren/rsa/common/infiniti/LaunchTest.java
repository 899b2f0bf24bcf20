package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.time.Duration;

import org.junit.Test;

/** J1: launch and version check. */
public class LaunchTest extends AppTestSupport {

    @Test
    public void firstRunChecksVersionThenAsksForTerms() throws Exception {
        MainActivity main = launch();
        grant(Manifest.permission.READ_PHONE_STATE);
        answerPermissionPrompt(main);
        waitFor(() -> SharePreferencesHelper.getDataString(app, "profileInfo", "SessionID", "").length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.term_alert_info1), dialogMessage());
    }
}
