package com.lanroren.rsa.common.infiniti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;

/**
 * The start: the gateway stand-in runs, MainActivity starts from the launcher under Robolectric,
 * the phone-state prompt is answered, and the screen that then shows is printed. It is left out
 * of the test run; README's start command runs it by name.
 */
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = launchWithPhoneStateGranted();
        // This waits up to 10 s of wall time for a dialog or a started activity. Each round lets
        // 100 ms of looper time pass.
        long end = System.currentTimeMillis() + 10000;
        while (dialog() == null && shadowOf(main).getNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            idleFor(Duration.ofMillis(100));
        }
        // A finishing MainActivity is still printed, but with a "(finished)" mark.
        Activity shown = main.isFinishing() ? null : main;
        System.out.println("activity: " + (shown == null ? "(finished) " : "") + main.getClass().getName());
        System.out.println("title: " + main.getTitle());
        System.out.println("texts: " + texts(main.getWindow().getDecorView(), new StringBuilder()));
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Empty texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
