package com.lanroren.rsa.common.infiniti;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.lanroren.rsa.common.infiniti.utils.RSAUtils;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import org.junit.Test;

/** J3: the push token reaches the gateway with the profile phone, from the launch and by broadcast. */
public class PushTokenTest extends AppTestSupport {

    /**
     * First launch: GCMRegistrar gives an id, but with no profile phone nothing is sent; once the
     * profile has a phone, the sendtoccas broadcast (sent after registering) submits the token.
     */
    @Test
    public void firstLaunchRegistersAndTheBroadcastSubmits() throws Exception {
        launchWithPhoneStateGranted();
        waitFor(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());

        savePhone();
        app.sendBroadcast(new Intent("com.crosscountry.push.sendtoccas"));
        waitFor(() -> submitted());
    }

    /** A later launch sends the id GCMRegistrar kept, with the profile phone. */
    @Test
    public void laterLaunchSubmitsTheKeptToken() throws Exception {
        savePhone();
        SharePreferencesHelper.saveData(app, "C2DM_DATA", "registration_id", "kept-token");
        launchWithPhoneStateGranted();
        waitFor(() -> submitted());
        assertEquals("kept-token", GCMRegistrar.getRegistrationId(app));
    }

    private void savePhone() throws Exception {
        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(app);
        provider.saveProfileItemData(provider.getPersonInfo(), "Phone", PHONE);
    }

    private boolean submitted() {
        return new RSAUtils(app).hasSubmittedToCCAS();
    }
}
