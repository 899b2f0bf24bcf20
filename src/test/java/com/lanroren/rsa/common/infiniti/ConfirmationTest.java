/*
 * Tests for the end of the closed loop, both starting from the arrival-check screen opened after
 * event 2. Answering that the service was done leads to FeedbackActivity. Its call, survey and
 * no-thanks buttons are each tried on a fresh instance built from the same intent, and each must
 * return to Home. Answering that the provider did not arrive offers a call back to the provider.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.FeedbackActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;

import java.time.Duration;

import org.junit.Test;

/** J9: confirm the service and give feedback. */
public class ConfirmationTest extends AppTestSupport {

    @Test
    public void serviceDoneLeadsToFeedbackWithItsThreeChoices() throws Exception {
        ConfirmationActivity confirmation = confirmationAfterArrivalCheck();
        // Two Yes answers are needed before feedback opens; buttons are found by their text, so
        // relabelling them breaks this test.
        clickText(confirmation, "Yes");
        clickText(confirmation, "Yes");
        Intent feedback = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Reaching feedback clears the stored event, which then reads back as -1.
        assertEquals(-1, storedEventType());

        // Each feedback choice finishes its activity, so a new instance is shown from the same
        // intent for each of the three choices.
        FeedbackActivity call = show(FeedbackActivity.class, feedback).get();
        call.findViewById(R.id.ButtonFeedbackCallNow).performClick();
        idle();
        // Call now asks first in a dialog, and only its positive button dials.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel://" + app.getString(R.string.CCAS_Phone_Number), dial.getDataString());
        // The return to Home is checked only after 500 ms of idle time, which allows for a delayed
        // start.
        idleFor(Duration.ofMillis(500));
        assertHome(call);

        FeedbackActivity survey = show(FeedbackActivity.class, feedback).get();
        survey.findViewById(R.id.ButtonFeedbackLinkToSurvey).performClick();
        Intent browse = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(app.getString(R.string.Link_To_Survey_URL), browse.getDataString());
        assertHome(survey);

        FeedbackActivity noThanks = show(FeedbackActivity.class, feedback).get();
        noThanks.findViewById(R.id.ButtonFeedbackNoThanks).performClick();
        assertHome(noThanks);
    }

    @Test
    public void providerNotArrivedOffersACallBack() throws Exception {
        ConfirmationActivity confirmation = confirmationAfterArrivalCheck();
        clickText(confirmation, "No");
        // Answering No shows a call-back question; accepting it dials the provider's number, not
        // the CCAS number.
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
        registeredProfile(PHONE, VIN);
        requestFollowedUntilEvent(2);
        return openUpdatesFromHome(ConfirmationActivity.class);
    }

    /**
     * Every feedback exit must start HomeActivity and finish itself, so the feedback screen does
     * not stay on the back stack.
     */
    private static void assertHome(Activity from) {
        assertEquals(HomeActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
