package com.lanroren.rsa.common.infiniti;

import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.registerProfile;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.requestRoadside;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.runNextPoll;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.startedNotificationService;
import static com.lanroren.rsa.common.infiniti.ClosedLoopTest.storedEventType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.FeedbackActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.services.NotificationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** J9: confirm the service and give feedback. */
public class ConfirmationTest extends AppTestSupport {
    private ServiceController<NotificationService> loop;
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void freshProcess() {
        RSApplication.isScheduled = false;
    }

    @After
    public void close() {
        if (homeScreen != null) {
            homeScreen.close();
        }
        if (loop != null) {
            loop.destroy();
        }
    }

    @Test
    public void serviceDoneLeadsToFeedbackWithItsThreeChoices() throws Exception {
        ConfirmationActivity confirmation = confirmationAfterArrivalCheck();
        answer(confirmation, "Yes");
        answer(confirmation, "Yes");
        Intent feedback = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(-1, storedEventType(app));

        FeedbackActivity call = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        call.findViewById(R.id.ButtonFeedbackCallNow).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number), dial.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertHome(call);

        FeedbackActivity survey = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        survey.findViewById(R.id.ButtonFeedbackLinkToSurvey).performClick();
        Intent browse = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(app.getString(R.string.Link_To_Survey_URL), browse.getDataString());
        assertHome(survey);

        FeedbackActivity noThanks = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        noThanks.findViewById(R.id.ButtonFeedbackNoThanks).performClick();
        assertHome(noThanks);
    }

    @Test
    public void providerNotArrivedOffersACallBack() throws Exception {
        ConfirmationActivity confirmation = confirmationAfterArrivalCheck();
        answer(confirmation, "No");
        AlertDialog callBack = dialog();
        assertEquals(app.getString(R.string.do_you_want_a_call_back), dialogMessage());
        callBack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel://(555)010-0141", dial.getDataString());
    }

    /** Runs the closed loop to its arrival check (event 2) and opens it from Home's Updates. */
    private ConfirmationActivity confirmationAfterArrivalCheck() throws Exception {
        registerProfile(app);
        requestRoadside(app);
        loop = startedNotificationService(app);
        for (int event = 0; event <= 2; event++) {
            final int expected = event;
            runNextPoll(loop.get());
            waitFor(() -> storedEventType(app) == expected);
        }
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        View updates = home.findViewById(R.id.home_update);
        waitFor(() -> updates.getVisibility() == View.VISIBLE);
        updates.performClick();
        return next(home, ConfirmationActivity.class);
    }

    /** Taps the option with this title in the question shown last. */
    private static void answer(Activity activity, String option) {
        Button last = null;
        for (Button button : buttons(activity.findViewById(R.id.LinearLayoutConfirmationQuestion), new ArrayList<Button>())) {
            if (button.isShown() && option.contentEquals(button.getText())) {
                last = button;
            }
        }
        last.performClick();
        idle();
    }

    private static List<Button> buttons(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void assertHome(Activity from) {
        assertEquals(HomeActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
