package com.lanroren.rsa.common.infiniti.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.adapters.ProfileListViewAdapt;
import com.lanroren.rsa.common.infiniti.component.ProfileListView;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileInfoProvider;
import com.zalroria.rsa.models.Vehicle;
import com.zalroria.rsa.utils.DialogHelper;
import com.zalroria.rsa.utils.JSONUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.XmlParser;

import java.util.ArrayList;

/**
 * The vehicle form of the profile: a new vehicle when "which_vehicle" is -1, else the vehicle at
 * that position, which can also be removed. The colour comes from ColorListActivity. Saving or
 * removing returns RESULT_OK, after which ProfileEditActivity reloads its vehicle rows.
 */
public class AddVehicleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 for a new vehicle, otherwise the index into the profile's stored vehicle list.
     */
    private int mWhichVehicle;
    /**
     * A copy of the stored vehicle, so leaving without saving changes nothing.
     */
    private Vehicle mVehicle;
    /**
     * The VIN before editing. It is null for a new vehicle, so the duplicate check in save always
     * runs for one.
     */
    private String mOldVin;
    private ProfileListView mListView;
    private TextView mColorView;

    @Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.add_vehicle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.vehicle_title));

        localyticsSession.open();
        localyticsSession.tagScreen("Add Vehicle Screen");
        localyticsSession.upload();

        mWhichVehicle = getIntent().getIntExtra("which_vehicle", -1);
        mVehicle = new Vehicle();
        View removeButton = findViewById(R.id.RemoveButton);
        if (mWhichVehicle >= 0) {
            // The index must lie within the stored list, or get throws.
            Vehicle stored = ProfileInfoProvider.getProfileInfoInstance(this).getVehicles().get(mWhichVehicle);
            mOldVin = stored.getVin();
            try {
                // The copy goes through JSON so that edits touch only mVehicle. A failed copy is
                // only logged.
                JSONUtils.parseJSON(stored.toJSON(), mVehicle);
            } catch (Exception e) {
                LogTool.e("AddVehicleActivity", "copy vehicle", e);
            }
            removeButton.setOnClickListener(this);
        } else {
            removeButton.setVisibility(View.GONE);
        }
        findViewById(R.id.SaveButton).setOnClickListener(this);

        // Read before setAdapter, for the reason given below.
        String color = mVehicle.getColor();
        mListView = findViewById(R.id.ListView01);
        try {
            @SuppressWarnings("rawtypes")
            ArrayList lList = (ArrayList) XmlParser.parseProfileUIXML(getResources()
                    .openRawResource(R.raw.profile_elements)).get("vehicle");
            // Set before setAdapter, which hands the listener to each row.
            mListView.setOnclickLinstener(this);
            mListView.setAdapter(new ProfileListViewAdapt(this, lList, mVehicle));
        } catch (Exception e) {
            LogTool.e("AddVehicleActivity", "vehicle rows", e);
        }
        // The vehicle keeps the colour it came with (the adapter sets a missing one to ""), and
        // the colour row is kept for the colour list's answer.
        mVehicle.setColor(color);
        mColorView = mListView.findViewWithTag("Color").findViewById(R.id.tv02);
        mColorView.setText(color);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SaveButton) {
            save();
        } else if (v.getId() == R.id.RemoveButton) {
            // Removes at once and returns RESULT_OK, as a save does.
            ProfileInfoProvider.getProfileInfoInstance(this).removeVehicle(mWhichVehicle);
            finishWithResult();
        } else if ("Color".equals(v.getTag())) {
            Intent intent = new Intent(this, ColorListActivity.class);
            // Passes the colour as it stands now, including one picked earlier on this screen.
            intent.putExtra("forColorName", mVehicle.getColor());
            // The request code is not checked on return, since this is the only request made.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResultEqually(int requestCode, int resultCode, Intent data) throws RSAException {
        // A cancelled colour list leaves the colour as it was.
        if (resultCode == RESULT_OK) {
            String color = data.getExtras().getString("color");
            mVehicle.setColor(color);
            mColorView.setText(color);
        }
    }

    /**
     * Reads every edit row into the copy, validates it, rejects a duplicate VIN and stores it. Any
     * failure shows a dialog and keeps the screen open.
     */
    private void save() {
        // Each edit row's field is tagged with its property; the value is taken as shown, e.g.
        // the VIN in capitals.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View field = mListView.getChildAt(i).findViewById(R.id.et);
            // Rows whose R.id.et is not an EditText are skipped; the colour comes from the colour
            // list instead.
            if (field instanceof EditText) {
                EditText edit = (EditText) field;
                TransformationMethod method = edit.getTransformationMethod();
                CharSequence text = method == null ? edit.getText() : method.getTransformation(edit.getText(), edit);
                try {
                    // A tag that names no setter is logged and the row left out; the save goes on.
                    mVehicle.setProperty(edit.getTag().toString(), text.toString().trim());
                } catch (RSAException e) {
                    LogTool.e("AddVehicleActivity", "save", e);
                }
            }
        }
        String validation = mVehicle.validRequired();
        // A non-empty result lists the failing fields, one per line.
        if (validation.length() > 0) {
            DialogHelper.alertDialog(this, "Please enter valid information for the following:\n" + validation,
                    R.string.close);
            return;
        }
        ProfileInfoProvider provider = ProfileInfoProvider.getProfileInfoInstance(this);
        // A VIN stored already, other than this vehicle's own, is not added twice.
        if (!mVehicle.getVin().equals(mOldVin) && provider.checkVehicle(mVehicle)) {
            DialogHelper.alertDialog(this, R.string.vehicle_exists, R.string.close);
            return;
        }
        if (mWhichVehicle >= 0) {
            // The old VIN goes along, since the VIN itself may have been edited.
            provider.updateVehicle(mWhichVehicle, mVehicle, mOldVin);
        } else {
            provider.addVehicle(mVehicle);
        }
        finishWithResult();
    }

    /**
     * An empty extras Bundle without "value_state" tells ProfileEditActivity to reload the
     * vehicles.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtras(new Bundle());
        setResult(RESULT_OK, result);
        finish();
    }
}
