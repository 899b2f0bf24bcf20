/*
 * Builds a read-only profile screen from the provider's person info, vehicles and saved locations.
 * onCreateEqually binds the container layouts and the vehicles label, and getProfile packs the
 * data into an ordered list of label/value entries. The inflater overloads walk that list: a plain
 * value becomes one row in the my-info layout, and a list value is scanned item by item, with
 * addresses going to the locations layout and vehicles to the vehicles layout. getProfile runs
 * only after the views are bound, because it writes to mVehiclesLabel and the rows are added to
 * those layouts. Each start writes EditMode false to the preferences opened in onCreateEqually.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.Address;
import com.zalroria.rsa.models.PersonInfo;
import com.zalroria.rsa.models.ProfileInfo;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.ParameterCheckHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProfileFilledActivity extends BaseActivity implements
        View.OnClickListener {

    private Toolbar mTopToolbar;

    private LinearLayout mMyInfoLayout;
    private LinearLayout mLocationsLayout;
    private LinearLayout mVehicleLayout;
    private TextView mLocationLabel;
    private TextView mVehiclesLabel;

    /**
     * Entries built by getProfile, in display order: my information, vehicles, locations.
     */
    private List<ProfileInfo> mProfileList;
    private ProfileInfoProvider mProfileInfoProvider;

    private SharedPreferences mPreferences;
    /**
     * Set at the end of onCreateEqually and used by onStartEqually to clear the edit-mode flag.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Handles entries in list order, so rows and label changes follow the order getProfile added
     * them.
     */
    private void inflater(List<ProfileInfo> list) {
        for (ProfileInfo info : list) {
            inflater(info);
        }
    }

    /**
     * A List value is treated as a collection of Address and/or Vehicle items, and items of any
     * other type are skipped. Any other value becomes a single label/value row through toString,
     * so it must be non-null.
     */
    private void inflater(ProfileInfo info) {
        Object obj = info.getValue();
        if (obj instanceof List) {
            String labelTag = info.getLabel();
            // This runs for every list entry, the vehicles list included, so the label text left
            // showing comes from the last list entry, which getProfile makes the locations entry.
            mLocationLabel = (TextView) findViewById(R.id.TextViewLocationLabel);
            mLocationLabel.setText(labelTag);
            List<Object> addressList = (List<Object>) obj;
            Boolean hasAddressRow = false;
            for (Object o : addressList) {
                if (o instanceof Address) {
                    Address address = (Address) o;
                    String state = address.getState();
                    // Example: street "1 Main St", city "Springfield", state "IL", zip "62701"
                    // gives "1 Main St\nSpringfield, IL 62701". A null city still yields ",", and
                    // a null street or zip is turned into "" by buildString.
                    String value = buildString("{0}\n{1} {2} {3}",
                            address.getStreet(), (address.getCity() == null ? "" : address.getCity()) + ",",
                            ("".equals(state) | state == null) ? "" : state,
                            address.getZip());
                    String type = address.getType();
                    Boolean bStreet = address.getStreet() == null
                            || address.getStreet().equals("") ? false : true;
                    Boolean bCity = address.getCity() == null
                            || address.getCity().equals("") ? false : true;
                    Boolean bState = state == null || state.equals("") ? false
                            : true;
                    Boolean bZip = address.getZip() == null
                            || address.getZip().equals("") ? false : true;

                    // A row is added only when at least one of street, city, state or zip is
                    // non-empty, so an address with all four empty or null adds nothing.
                    if (bStreet | bState | bCity | bZip) {
                        inflater(type, value);
                        hasAddressRow = true;
                    }
                }

                // Vehicles use the same loop as addresses, so a vehicles list never affects
                // hasAddressRow or the locations label.
                if (o instanceof Vehicle) {
                    Vehicle vehicle = (Vehicle) o;
                    // Year, make, model and drive line are joined with single spaces into the
                    // row's left text.
                    String valueLeft = vehicle.getYear() + " "
                            + vehicle.getMake() + " " + vehicle.getModel() + " "
                            + vehicle.getDriveLine();
                    String strNickname = vehicle.getNickName();
                    // A non-empty nickname becomes the label through TextChangeUtil.firstCapText.
                    // The VIN goes on the bottom line only when it differs from the nickname,
                    // ignoring case, so it is not shown twice. With no nickname, the VIN is the
                    // label and the bottom line is empty.
                    if (strNickname != null && !strNickname.equals("")) {
                        if (!strNickname.equalsIgnoreCase(vehicle.getVin())) {
                            inflaterVehicle(
                                    TextChangeUtil.firstCapText(strNickname),
                                    valueLeft, vehicle.getColor(),
                                    vehicle.getVin());
                        } else {
                            inflaterVehicle(
                                    TextChangeUtil.firstCapText(strNickname),
                                    valueLeft, vehicle.getColor(), "");
                        }
                    } else {
                        inflaterVehicle(vehicle.getVin(), valueLeft,
                                vehicle.getColor(), "");
                    }
                }
            }
            // Runs after every list entry, so the last list processed decides visibility. With
            // getProfile's order that is the locations list, and the label shows only if at least
            // one address row was added.
            if (hasAddressRow) {
                mLocationLabel.setVisibility(View.VISIBLE);
            } else {
                mLocationLabel.setVisibility(View.GONE);
            }
        } else {
            // The my-information entry is inflated from the plain row template and appended with a
            // 10 px top margin, since setMargins takes pixels.
            View view_myinfo = LayoutInflater.from(ProfileFilledActivity.this)
                    .inflate(R.layout.profile_row_template, null);
            TextView label = (TextView) view_myinfo
                    .findViewById(R.id.TextViewProfileLabel);
            TextView value = (TextView) view_myinfo
                    .findViewById(R.id.TextViewProfileValue);

            label.setText(info.getLabel());
            value.setText(info.getValue().toString());
            LayoutParams params_myinfo = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params_myinfo.setMargins(0, 10, 0, 0);
            view_myinfo.setLayoutParams(params_myinfo);
            mMyInfoLayout.addView(view_myinfo, params_myinfo);
        }

    }

    /**
     * Adds one location row with the address type as the tag and the formatted address as the
     * value, with 8 px above and 15 px below.
     */
    private void inflater(String label, String value) {
        View view = LayoutInflater.from(ProfileFilledActivity.this).inflate(
                R.layout.profile_row_template_with_tag, null);
        TextView labelTag = (TextView) view
                .findViewById(R.id.TextViewLocationTag);
        TextView valueRight = (TextView) view
                .findViewById(R.id.TextViewLocationValue);

        labelTag.setText(label);
        valueRight.setText(value);
        LayoutParams params_myinfo = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params_myinfo.setMargins(0, 8, 0, 15);
        view.setLayoutParams(params_myinfo);
        mLocationsLayout.addView(view);
        mLocationsLayout.invalidate();
    }

    /**
     * Adds one vehicle row: label, left description, colour wrapped as " (colour)", and a bottom
     * line that may be empty.
     */
    private void inflaterVehicle(String label, String valueLeft,
            String valueRight, String valueBottom) {
        View view = LayoutInflater.from(ProfileFilledActivity.this).inflate(
                R.layout.profile_row_vehicles, null);
        TextView labelTag_v = (TextView) view
                .findViewById(R.id.TextViewLocationTag);
        TextView valueLeft_t = (TextView) view
                .findViewById(R.id.TextViewLocationValue_left);
        TextView valueRight_t = (TextView) view
                .findViewById(R.id.TextViewLocationValue_right);
        TextView valueBottom_t = (TextView) view
                .findViewById(R.id.TextViewLocationValue_bottom);

        labelTag_v.setText(label);
        valueLeft_t.setText(valueLeft);
        valueRight_t.setText(" (" + valueRight + ")");
        valueBottom_t.setText(valueBottom);
        LayoutParams params_vehicle = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params_vehicle.setMargins(0, 8, 0, 15);
        view.setLayoutParams(params_vehicle);
        mVehicleLayout.addView(view);
        mVehicleLayout.invalidate();
    }

    @Override
    public void onCreateEqually(Bundle savedInstanceState)
            throws RSAException {
        super.onCreateEqually(savedInstanceState);
        // The provider and all views must be set before getProfile, because getProfile reads the
        // provider and sets mVehiclesLabel, and the inflaters add to the layouts.
        setContentView(R.layout.profile_filled);

        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.profile));

        mProfileInfoProvider = ProfileInfoProvider
                .getProfileInfoInstance(this);

        mMyInfoLayout = (LinearLayout) findViewById(R.id.LinearLayoutMyInfo);
        mLocationsLayout = (LinearLayout) findViewById(R.id.LinearLayoutLocations);
        mVehicleLayout = (LinearLayout) findViewById(R.id.LinearLayoutVehicles);
        mVehiclesLabel = (TextView) findViewById(R.id.TextViewVehiclesLabel);

        mProfileList = getProfile();
        inflater(mProfileList);

        // Private-mode preferences. They are opened after the rows are built, and the editor is
        // kept for onStartEqually.
        mPreferences = getSharedPreferences("INFINITI", Activity.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    @Override
    public void onStartEqually() throws RSAException {
        super.onStartEqually();
        // Every start resets EditMode to false, and commit writes it synchronously.
        mEditor.putBoolean("EditMode", false);
        mEditor.commit();
    }

    /**
     * Replaces null or the literal string "null" with "" in the args array itself, then fills the
     * {n} placeholders. Example: ("{0} {1}", "A", null) gives "A ".
     */
    private String buildString(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null || "null".equals(args[i])) {
                args[i] = "";
            }
        }
        return MessageFormat.format(format, args);
    }

    /**
     * Builds three entries: my information as one three-line string (name, email, phone formatted
     * by ParameterCheckHelper), then the vehicles list, then the locations list. The leading
     * spaces in the labels are part of the displayed text.
     */
    private List<ProfileInfo> getProfile() {
        List<ProfileInfo> list = new LinkedList<ProfileInfo>();

        PersonInfo personInfo = mProfileInfoProvider.getPersonInfo();
        String strMYinfo = buildString("{0}\n{1}\n{2}", personInfo.getName(),
                personInfo.getEmail(),
                ParameterCheckHelper.formatPhoneNumber(personInfo.getPhone()));

        ProfileInfo myInfo = new ProfileInfo(" My Information", strMYinfo);
        list.add(myInfo);
        // The vehicles header is set here directly; the vehicles entry's own label is written to
        // mLocationLabel inside inflater.
        mVehiclesLabel.setText(" My Vehicles");

        ArrayList<Vehicle> arrayList = mProfileInfoProvider.getVehicles();
        ProfileInfo vehicles = new ProfileInfo(" My Vehicles", arrayList);
        list.add(vehicles);

        ArrayList<Address> addressesList = mProfileInfoProvider.getLocations();
        ProfileInfo loc = new ProfileInfo(" My Locations", addressesList);
        list.add(loc);
        return list;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
