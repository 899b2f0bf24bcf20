/*
 * Builds the options menu for the app's activities and starts activity transitions, optionally
 * diverting to a stored push notification screen. displayMenu reads a configured list of activity
 * names; for any other activity it reinflates the menu, hides every item, then re-shows items by
 * update availability and by the activity's type. redirectActivity starts the requested activity
 * unless the caller passes 1 and the stored notification payload yields a known type, in which
 * case a notification or confirmation screen opens instead.
 */
package com.lanroren.rsa.common.infiniti.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.ui.AboutUsActivity;
import com.lanroren.rsa.common.infiniti.ui.BaseActivity;
import com.lanroren.rsa.common.infiniti.ui.ConfirmationActivity;
import com.lanroren.rsa.common.infiniti.ui.HomeActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileEditActivity;
import com.lanroren.rsa.common.infiniti.ui.ProfileFilledActivity;
import com.lanroren.rsa.common.infiniti.ui.PushNotificationActivity;
import com.lanroren.rsa.common.infiniti.ui.SupportMainActivity;
import com.zalroria.rsa.utils.PropertiesHelper;
import com.zalroria.rsa.utils.RSAUpdatesHelper;
import com.zalroria.rsa.utils.SharePreferencesHelper;

public final class MenusHelper {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private MenusHelper() {
    }

    public static boolean displayMenu(BaseActivity activity, Menu menu) {
        boolean displayMenu = true;
        String noMenu = "MainActivity";

        PropertiesHelper helper = PropertiesHelper.getInstance(activity);
        // The property value is one string that can name several activities; "MainActivity" is
        // passed as the fallback for when the key is absent.
        noMenu = helper.getProperty("conf/infiniti.properties", "no_menu_activities", noMenu);

        // String.contains makes this a substring test, so with the default value an activity whose
        // simple name is "Main" or "Activity" also matches and gets no menu.
        if (noMenu.contains(activity.getClass().getSimpleName())) {
            displayMenu = false;
        } else {
            // Clearing first keeps a second call on the same Menu from stacking another copy of
            // the inflated items.
            menu.clear();
            MenuInflater inflater = new MenuInflater(activity);
            inflater.inflate(R.menu.update_menu, menu);

            // Every item starts hidden, and the checks below re-show the update item while an
            // update is stored and the items that fit the current activity type.
            menu.findItem(R.id.menu_home).setVisible(false);
            menu.findItem(R.id.menu_update).setVisible(false);
            menu.findItem(R.id.menu_profile).setVisible(false);
            menu.findItem(R.id.menu_about).setVisible(false);
            menu.findItem(R.id.menu_support).setVisible(false);
            menu.findItem(R.id.edit_profile).setVisible(false);
            menu.findItem(R.id.save_profile).setVisible(false);

            menu.findItem(R.id.menu_update).setVisible(RSAUpdatesHelper.isUpdatable(activity));

            if (activity instanceof HomeActivity) {
                menu.findItem(R.id.menu_profile).setVisible(true);
                menu.findItem(R.id.menu_about).setVisible(true);
                menu.findItem(R.id.menu_support).setVisible(true);
            }

            if (activity instanceof ProfileFilledActivity) {
                MenuItem editProfileButton = menu.findItem(R.id.edit_profile);
                editProfileButton.setVisible(true);
                // Forces the edit item into the action bar with its title shown, rather than into
                // the overflow.
                editProfileButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }

            if (activity instanceof ProfileEditActivity) {
                MenuItem saveProfileButton = menu.findItem(R.id.save_profile);
                saveProfileButton.setVisible(true);

                saveProfileButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }

            if (activity instanceof PushNotificationActivity
                    || activity instanceof ConfirmationActivity) {
                // Disables whichever item sits fourth from the end in update_menu's order, so
                // reordering or adding items in that resource changes which item this affects.
                menu.getItem(menu.size() - 4).setEnabled(false);
            }
        }

        // False only for listed activities, whose menu is left exactly as it was passed in.
        return displayMenu;
    }

    /**
     * Redirects to another activity
     *
     * @param context The context where we are
     * @param activityClass The activity to redirect
     * @param from    1 to redirect to a pending push notification screen instead, if there is one
     */
    public static void redirectActivity(Context context, Class<? extends BaseActivity> activityClass, int from) {
        // The default target, replaced below only when from is 1 and the stored payload maps to
        // type 0, 1 or 2.
        Intent redirectIntent = new Intent(context, activityClass);

        if (from == 1) {
            RSAUtils utils = new RSAUtils(context);
            // An empty string is the fallback when no payload has been saved.
            String payload = SharePreferencesHelper.getDataString(context, "PUSH_NOTIFICATION_MESSAGES",
                    "PUSH_NOTIFICATION_MESSAGES", "");

            int type = utils.getNotificationType(payload);

            // A -1 type leaves the stored notification alone and keeps activityClass as the
            // target.
            if (type != -1) {
                // Any type other than -1 is cleared here, including types the switch does not
                // list, which still fall through to activityClass.
                utils.clearNotification();

                switch (type) {
                    case 0:
                    case 1:
                        redirectIntent = new Intent(context, PushNotificationActivity.class);
                        break;
                    case 2:
                        redirectIntent = new Intent(context, ConfirmationActivity.class);
                        break;
                }

            }
        }

        context.startActivity(redirectIntent);
    }

}
