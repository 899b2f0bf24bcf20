package com.lanroren.rsa.common.infiniti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.models.ProfileInfoProvider;

import gateway.Gateway;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its users do: the gateway stand-in answers on this machine, the app starts from
 * the launcher, and Robolectric plays the platform's part (grants, started activities, time).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;

    @Before
    public void startGateway() throws Exception {
        forgetSingletons();
        app = RuntimeEnvironment.getApplication();
        Gateway.start();
    }

    @After
    public void stopGateway() throws Exception {
        Gateway.stop();
        forgetSingletons();
    }

    /**
     * Each test gets a new Application, but static singletons outlive it in the same JVM: Dexter
     * would ask through the old one, and the profile provider would keep the old profile.
     */
    private static void forgetSingletons() throws Exception {
        for (Field f : new Field[] {Dexter.class.getDeclaredField("instance"),
                ProfileInfoProvider.class.getDeclaredField("sProfileInfoInstant")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        RSApplication.isScheduled = false;
    }

    /** Starts MainActivity from the manifest's MAIN/LAUNCHER intent. */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Grants the given permissions, as the user does at the system prompt. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Plays the platform's part for Dexter: its own activity comes up and reads the grants. */
    public static void answerPermissionPrompt(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(DexterActivity.class, next).setup();
        }
        idle();
    }

    /** Runs what is posted to the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background work (the app's HTTP tasks) goes on, until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            idle();
        }
    }

    /** Builds the activity that the given one started last, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The alert dialog showing now, or null. */
    public static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of the dialog showing now. */
    public static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
