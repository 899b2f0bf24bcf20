/*
 * Lets the user pick one of the profile's vehicles and then moves to the next roadside step for
 * it. onCreateEqually sets up the toolbar, tags the screen for analytics and finds the list.
 * onStartEqually reads the vehicles from ProfileInfoProvider, turns each one into a nickname and
 * VIN map for SelectVehicleAdapter, and sets a click listener on the list. A click stores the row
 * position as the VIN position in the shared provider. Then, depending on the "status" extra of
 * the launching intent, it opens either DisableTypeActivity or VehicleLocationActivity with a
 * generated roadside request.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.adapters.SelectVehicleAdapter;
import com.lanroren.rsa.common.infiniti.utils.SaveRoadsideAssistanceUtils;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.RSARequestJSONObject;
import com.zalroria.rsa.models.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectVehicleActivity extends BaseActivity {

    private ListView mListView;
    private SelectVehicleAdapter mAdapter;
    /**
     * Holds one map per vehicle, in the same order as vehiclesList, so a row position matches a
     * vehicle index; the keys are selectList_nickName and selectList_vin.
     */
    private ArrayList<HashMap<String, String>> mlistData;

    private ArrayList<Vehicle> vehiclesList;
    private ProfileInfoProvider profileInfoProvider = null;

    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.selectvehicle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.selVehicleTitle));
        localyticsSession.open();
        localyticsSession.tagScreen("Select Vehicle Screen");
        localyticsSession.upload();
        mListView = findViewById(R.id.select_vehicle_list);
    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
        // Each call builds a fresh list and a fresh adapter, so the rows follow the provider's
        // current vehicles.
        profileInfoProvider = ProfileInfoProvider.getProfileInfoInstance(this);

        mlistData = new ArrayList<>();
        if (mlistData.size() > 0) { //clear listData and then add data
            mlistData.clear();
        }
        // With no provider or no vehicles, the adapter still gets the empty list, and the screen
        // shows no rows.
        if (profileInfoProvider != null) {
            vehiclesList = profileInfoProvider.getVehicles();
            if (vehiclesList != null) {
                for (int i = 0; i < vehiclesList.size(); i++) {
                    Vehicle v = vehiclesList.get(i);
                    String nickstr = v.getNickName();
                    String vinstr = v.getVin();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("selectList_nickName", nickstr);
                    map.put("selectList_vin", vinstr);
                    mlistData.add(map);
                }
            }
        }
        mAdapter = new SelectVehicleAdapter(this, mlistData);
        mListView.setAdapter(mAdapter);
        /**
         * Add listener for listView
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The row position lines up with the provider's vehicle order because
							// the rows were built from getVehicles in that order.
							profileInfoProvider.setVinPosition(position);
							Intent intent = getIntent();
							// Any other status value leaves the user on this screen, with the VIN
							// position already updated.
							if (intent.getStringExtra("status").equals("IAmInSafeLocation")) {
								Intent nextIntent = new Intent(SelectVehicleActivity.this,DisableTypeActivity.class);
								startActivity(nextIntent);
							} else if (intent.getStringExtra("status").equals("INeedEmergencyHelp")) {
								Intent nextIntent = new Intent(SelectVehicleActivity.this, VehicleLocationActivity.class);
                // The request is built here and passed on as a JSON string extra under
                // SAVE_ROADSIDE_CALL_REQUEST_JSON.
                RSARequestJSONObject jsonRequest = SaveRoadsideAssistanceUtils.generate(SelectVehicleActivity.this, null, null, "yes");
                nextIntent.putExtra("SAVE_ROADSIDE_CALL_REQUEST_JSON", jsonRequest.toJSON().toString());
                startActivity(nextIntent);
							}
            }
        });

    }

}
