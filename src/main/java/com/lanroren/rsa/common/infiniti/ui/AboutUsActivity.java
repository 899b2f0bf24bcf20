/*
 * Shows the static About Us screen with a toolbar whose Up button goes back through BaseActivity's
 * menu handling. It also reports the screen to the Localytics session that BaseActivity creates.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.exception.RSAException;

public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        // Must come first, because the base creates localyticsSession, which is used below.
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.aboutus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // BaseActivity's setTitle writes into this layout's toolbar_title view, so it has to
        // follow setContentView.
        setTitle(getString(R.string.about_us_title));

		// The base already opened and uploaded a session in super; this opens it again to tag this
		// screen.
		localyticsSession.open(); 
		localyticsSession.tagScreen("AboutUS Screen");
		localyticsSession.upload();
    }

    @Override
    public void onDestroyEqually() throws RSAException {
        super.onDestroyEqually();
    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
    }

    @Override
    public void onStopEqually() throws RSAException {
        super.onStopEqually();
    }

    @Override
    public void onPauseEqually() throws RSAException {
        super.onPauseEqually();

		// Closes and uploads the session while the screen is away; onResumeEqually reopens it.
		if (localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
    }

    @Override
    public void onResumeEqually() throws RSAException {
        super.onResumeEqually();

    	if(localyticsSession!=null){
			localyticsSession.open();
		}
	}

}
