/*
 * Checks that every listed screen opens with the extras its callers pass and then shows what it
 * should. The test first builds shared fixtures: a registered profile, the first parsed disable
 * type, a roadside request JSON, two location JSONs and one service event. screen() then queues an
 * intent and a check for each screen. Only after all are queued does the loop launch each one, let
 * it idle, and test both a toolbar-title rule and that screen's own check. Every failure is
 * gathered so that one assertion reports all of them together.
 */
package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.lanroren.rsa.common.infiniti.ui.AboutUsActivity;
import com.lanroren.rsa.common.infiniti.ui.AddVehicleActivity;
import com.lanroren.rsa.common.infiniti.ui.ColorListActivity;
import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.DisableReasonActivity;
import com.lanroren.rsa.common.infiniti.ui.DisableTypeActivity;
import com.lanroren.rsa.common.infiniti.ui.FeedbackActivity;
import com.lanroren.rsa.common.infiniti.ui.HistoryActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.MainActivity;
import com.lanroren.rsa.common.infiniti.ui.NewAddressActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.lanroren.rsa.common.infiniti.ui.RoadAssistanceActivity;
import com.lanroren.rsa.common.infiniti.ui.SafetyActitity;
import com.lanroren.rsa.common.infiniti.ui.SelectVehicleActivity;
import com.lanroren.rsa.common.infiniti.ui.ShowToMapActivity;
import com.lanroren.rsa.common.infiniti.ui.StateActivity;
import com.lanroren.rsa.common.infiniti.ui.SupportMainActivity;
import com.lanroren.rsa.common.infiniti.ui.TermsAndConditionsActivity;
import com.lanroren.rsa.common.infiniti.ui.VehicleLocationActivity;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.models.DisableType;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Each screen the app reaches opens with the extras its callers give, and gets to the end of its
 * set-up (BaseActivity swallows what onCreateEqually throws, so each is checked by what it shows).
 */
public class ScreensTest extends AppTestSupport {
    /**
     * Parallel lists: entry i of checks judges the activity launched from entry i of intents.
     * screen(Intent, Predicate) is the only writer and appends to both at once, so the indices
     * stay aligned.
     */
    private final List<Intent> intents = new ArrayList<Intent>();
    private final List<Predicate<Activity>> checks = new ArrayList<Predicate<Activity>>();

    @Test
    public void everyScreenOpens() throws Exception {
        // The checks that expect exactly one vehicle row, for ProfileEditActivity and
        // SelectVehicleActivity, rest on the profile registered here.
        registeredProfile(PHONE, VIN);
        // Takes the first entry parsed from the raw disable_type resource. Its type, call reason
        // name, title and question become DisableReasonActivity's extras, and its call reason name
        // also goes into the request below.
        DisableType type = XmlParser.getDisableType(app.getResources().openRawResource(R.raw.disable_type)).get(0);
        // Selects vehicle position 0, set ahead of the request generated below.
        ProfileInfoProvider.getProfileInfoInstance(app).setVinPosition(0);
        // This serialized request is passed as SAVE_ROADSIDE_CALL_REQUEST_JSON to
        // VehicleLocationActivity, NewAddressActivity and RoadAssistanceActivity.
        String request = SaveRoadsideAssistanceUtils.generate(app, type.getCallReasonName(), null, "no")
                .toJSON().toString();
        // RoadAssistanceActivity's check expects its vehicle location text to start with this
        // StreetAddress1, "12 Main St".
        JSONObject address = new JSONObject().put("StreetAddress1", "12 Main St").put("City", "Springfield")
                .put("State", "IL").put("Zip", "62701");
        String location = new JSONObject().put("Address", address).toString();
        // Unlike location, which has only an Address, this one also carries Coordinates (39.8,
        // -89.6). It is the LOCATION given to ShowToMapActivity.
        String located = new JSONObject().put("Address", address).put("Coordinates",
                new JSONObject().put("Latitude", 39.8).put("Longitude", -89.6)).toString();
        // The checks for PushNotificationActivity, ConfirmationActivity and HistoryActivity
        // (exactly one row) rest on this one event.
        notifyServiceEvent("call-1", "1002", "Flat Tire", System.currentTimeMillis());

        // MainActivity passes when the next activity it started is DexterActivity.
        // peekNextStartedActivity reads that intent without removing it.
        screen(MainActivity.class, a -> DexterActivity.class.getName()
                .equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
        screen(TermsAndConditionsActivity.class, a -> clickable(a, R.id.terms_conditions_checkbox1), "status", "view");
        screen(HomeActivity.class, a -> clickable(a, R.id.home_telfnd));
        screen(ProfileEditActivity.class, a -> children(a, R.id.list_view_vehicles) == 1,
                "firstProfileTag", "firstProfileValue");
        screen(ProfileFilledActivity.class, a -> children(a, R.id.LinearLayoutVehicles) > 0);
        // AddVehicleActivity is queued twice, with which_vehicle -1 and with 0. Both extras go
        // through screen's Integer branch, and only the 0 case must also show RemoveButton.
        screen(AddVehicleActivity.class, a -> a.findViewById(R.id.ListView01).findViewWithTag("Color") != null,
                "which_vehicle", -1);
        screen(AddVehicleActivity.class, a -> a.findViewById(R.id.RemoveButton).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.ListView01).findViewWithTag("Color") != null, "which_vehicle", 0);
        // The list must have exactly one row per color_elements entry. rows() returns -1 without
        // an adapter, which never matches.
        screen(ColorListActivity.class, a -> rows(a, R.id.List)
                == app.getResources().getStringArray(R.array.color_elements).length, "forColorName", "Black");
        screen(StateActivity.class, a -> rows(a, R.id.List)
                == app.getResources().getStringArray(R.array.state_elements).length, "intoState", "IL");
        screen(SafetyActitity.class, a -> clickable(a, R.id.ButtonINeedEmergencyHelp));
        screen(SelectVehicleActivity.class, a -> rows(a, R.id.select_vehicle_list) == 1, "status", "IAmInSafeLocation");
        screen(DisableTypeActivity.class, a -> rows(a, R.id.ListViewDisableType) > 1);
        screen(DisableReasonActivity.class, a -> children(a, R.id.LinearLayoutDisableReason) > 0,
                "DISABLE_TYPE", type.getType(), "DISABLE_NAME", type.getCallReasonName(), "Title", type.getTitle(),
                "DISABLE_QUESTION", type.getQuestion());
        screen(VehicleLocationActivity.class, a -> children(a, R.id.LinearLayoutChooseLocation) > 0,
                "SAVE_ROADSIDE_CALL_REQUEST_JSON", request);
        screen(NewAddressActivity.class, a -> children(a, R.id.ListView01) > 0, "SAVE_ROADSIDE_CALL_REQUEST_JSON", request);
        screen(RoadAssistanceActivity.class, a -> clickable(a, R.id.showMapBtn)
                && text(a, R.id.TextViewVehicleLocationShow).startsWith("12 Main St"),
                "LOCATION", location, "SAVE_ROADSIDE_CALL_REQUEST_JSON", request);
        screen(ShowToMapActivity.class, a -> text(a, R.id.toolbar_title).equals(app.getString(R.string.roadside_assistance_title)),
                "LOCATION", located);
        screen(PushNotificationActivity.class, a -> !a.isFinishing() && text(a, R.id.TextViewService).length() > 0);
        screen(ConfirmationActivity.class, a -> !a.isFinishing() && children(a, R.id.LinearLayoutConfirmationQuestion) > 0
                && text(a, R.id.TextViewServiceProviderAddress).length() > 0);
        screen(FeedbackActivity.class, a -> clickable(a, R.id.ButtonFeedbackNoThanks));
        screen(HistoryActivity.class, a -> rows(a, R.id.history_list) == 1);
        // historyRowIntent runs now, while queuing, in its own HistoryActivity. The intent it
        // returns is queued as it is, with the extras the row click gave it.
        screen(historyRowIntent(), a -> clickable(a, R.id.history_call_mazda_roadside));
        screen(AboutUsActivity.class, a -> text(a, R.id.toolbar_title).equals(app.getString(R.string.about_us_title)));
        screen(SupportMainActivity.class, a -> text(a, R.id.supportmain_textarea).length() > 0);

        List<String> failed = new ArrayList<String>();
        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            // Names a failure by short class name plus extras, so the two AddVehicleActivity
            // entries can be told apart.
            String name = intent.getComponent().getShortClassName() + " " + intent.getExtras();
            try {
                // Resolves the class from the intent's component. activityClass's
                // ClassNotFoundException is a checked exception, so the catch below does not take
                // it and it ends the test.
                Activity activity = show(activityClass(intent), intent).get();
                idle();
                // A screen passes this rule if it is HomeActivity, has no TextView with id
                // toolbar_title, or shows non-empty text there. An empty toolbar title fails a
                // screen even when its own check passes.
                boolean titled = activity instanceof HomeActivity
                        || !(activity.findViewById(R.id.toolbar_title) instanceof TextView)
                        || text(activity, R.id.toolbar_title).length() > 0;
                if (!titled || !checks.get(i).test(activity)) {
                    failed.add(name);
                }
            } catch (RuntimeException e) {
                // Any RuntimeException, including a null view or a failed cast inside the helpers,
                // is recorded with the exception and the loop goes on to the next screen.
                failed.add(name + " " + e);
            }
        }
        // Comparing with an empty list makes a failure message list every failed screen at once.
        assertEquals(new ArrayList<String>(), failed);
    }

    /**
     * extras are name/value pairs and must come in even count. Names are cast to String; Integer
     * values go in as int extras and any other value is cast to String.
     */
    private void screen(Class<? extends Activity> screen, Predicate<Activity> check, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        screen(intent, check);
    }

    private void screen(Intent intent, Predicate<Activity> check) {
        intents.add(intent);
        checks.add(check);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The intent a History row gives HistoryEventDetailsActivity, its only caller. */
    private Intent historyRowIntent() {
        // Opens with a null intent, separate from the HistoryActivity the main loop launches
        // later.
        HistoryActivity history = show(HistoryActivity.class, null).get();
        ListView list = history.findViewById(R.id.history_list);
        // Makes the ListView build its rows, so getChildAt(0) exists for the click.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        // getNextStartedActivity returns the row's intent and removes it from the started queue.
        return shadowOf(history).getNextStartedActivity();
    }

    private static boolean clickable(Activity a, int id) {
        // A missing view throws NullPointerException here; the main loop records it as a failure.
        return a.findViewById(id).hasOnClickListeners();
    }

    private static int children(Activity a, int id) {
        // Throws ClassCastException if the id is not a ViewGroup, again recorded by the loop.
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    private static int rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        // Returns -1 rather than throwing when there is no adapter, so comparisons like == 1 or >
        // 1 fail cleanly.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
