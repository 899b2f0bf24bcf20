package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.lanroren.rsa.common.infiniti.ui.RegistrationHandler;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import gateway.Gateway;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3: the push token reaches the gateway with the profile phone, from the launch and by broadcast. */
public class PushTokenTest extends AppTestSupport {

    /**
     * First launch: GCMRegistrar gives an id, but with no profile phone nothing is sent; once the
     * profile has a phone, the sendtoccas broadcast (sent after registering) submits the token.
     */
    @Test
    public void firstLaunchRegistersAndTheBroadcastSubmits() throws Exception {
        launchWithPhoneStateGranted();
        // The registration id is empty until GCMRegistrar stores one, so this waits for it.
        waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());

        // The phone is saved only after registering, so any submit here must come from the
        // broadcast, not the launch.
        savePhone();
        app.sendBroadcast(new Intent("com.crosscountry.push.sendtoccas"));
        waitFor(() -> submitted());
    }

    /** A later launch sends the id GCMRegistrar kept, with the profile phone. */
    @Test
    public void laterLaunchSubmitsTheKeptToken() throws Exception {
        savePhone();
        // GCMRegistrar keeps its id here; the assertion below shows the launch sent it and did not
        // replace it.
        SharePreferencesHelper.saveData(app, "C2DM_DATA", "registration_id", "kept-token");
        launchWithPhoneStateGranted();
        waitFor(() -> submitted());
        assertEquals("kept-token", GCMRegistrar.getRegistrationId(app));
    }

    /** The 90 seconds run out before a submit: the connection tip shows and the retries end. */
    @Test
    public void timeLimitShowsTheTipAndEndsTheRetries() throws Exception {
        savePhone();
        // With no gateway nothing can be submitted, so the 90-second limit is what ends the
        // retries.
        Gateway.stop();
        RSAUtils utils = new RSAUtils(app);
        utils.sendRegisterIdToCCAS("kept-token");
        // Runs the terminator now rather than after 90 real seconds.
        ScheduledExecutorService retries = runQueuedTasks(utils);
        idle();
        assertEquals(app.getString(R.string.connection_issue_text), ShadowToast.getTextOfLatestToast());
        assertTrue(retries.isShutdown());
    }

    /** A submit within the 90 seconds ends the time limit too: no shutdown flag, no tip later. */
    @Test
    public void submitEndsTheTimeLimit() throws Exception {
        savePhone();
        SharePreferencesHelper.saveData(app, "C2DM_DATA", "registration_id", "kept-token");
        RSAUtils utils = new RSAUtils(app);
        utils.sendRegisterIdToCCAS("kept-token");
        waitFor(() -> submitted());
        // The terminator still runs after the submit, and it must set no shutdown flag and show no
        // tip.
        runQueuedTasks(utils);
        idle();
        assertFalse(RegistrationHandler.isShutdown(app));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the tasks still queued on the registration's executor now, each on a thread of its own,
     * as the executor does once their delay (the 90-second terminator) is over, and returns the
     * executor.
     */
    private ScheduledExecutorService runQueuedTasks(RSAUtils utils) throws Exception {
        // Reached by field name, so renaming either field makes getDeclaredField throw
        // NoSuchFieldException.
        Field handler = RSAUtils.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Field scheduled = RegistrationHandler.class.getDeclaredField("mScheduled");
        scheduled.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) scheduled.get(handler.get(utils));
        // Works on a snapshot of the queue, so removing tasks does not disturb the loop.
        for (Runnable task : executor.getQueue().toArray(new Runnable[0])) {
            Thread run = new Thread(task);
            run.start();
            // Joined before the next task and before the caller's assertions, so every task has
            // ended.
            run.join();
            // Removed so the executor does not run it again when its real delay is over.
            executor.remove(task);
        }
        return executor;
    }

    private void savePhone() throws Exception {
        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(app);
        provider.saveProfileItemData(provider.getPersonInfo(), "Phone", PHONE);
    }

    private boolean submitted() {
        return new RSAUtils(app).hasSubmittedToCCAS();
    }
}
