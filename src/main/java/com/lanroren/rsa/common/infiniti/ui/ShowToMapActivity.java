/*
 * Shows one location, given as JSON in the LOCATION intent extra, as a marker on a map. The first
 * initilizeMap call, from onCreate, gets the map and parses the coordinates and the address text.
 * onResume calls it again. On every call with a non-zero latitude and longitude, it clears the
 * map, adds the marker titled with the address, and animates the camera to it at zoom 12. The
 * marker's info window is built in code as a bold black title above a grey snippet, and the
 * toolbar home button finishes the activity.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the location passed in the intent on the map
 */
public class ShowToMapActivity extends AppCompatActivity {
	/**
	 * This buffer is only ever appended to, so parsing twice would repeat the text; the googleMap
	 * null guard keeps parsing to one pass.
	 */
	private StringBuffer address = new StringBuffer();
	private GoogleMap googleMap;
	/**
	 * A zero in either coordinate means there is no usable location, and no marker or camera move
	 * happens.
	 */
	private double lat;
	private double lng;
	private View letterView;
	private String mCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		//custom toolbar
		setTitle("");
		TextView toolbarTitle = findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getString(R.string.roadside_assistance_title));

		// Any exception thrown from map setup is printed and swallowed, so onCreate still finishes
		// with the toolbar in place.
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initilizeMap() {
		// Set up the map and read the location once
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			googleMap.getUiSettings().setCompassEnabled(true);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			String locationJson = getIntent().getStringExtra("LOCATION");
			try {
				JSONObject locationJsonObject = new JSONObject(locationJson);
				// A missing key gives 0 (optDouble alone gives NaN), which below means no location.
				lat = locationJsonObject.getJSONObject("Coordinates").optDouble("Latitude", 0);
				lng = locationJsonObject.getJSONObject("Coordinates").optDouble("Longitude", 0);
				// Example: street "S", city "C" and zip "Z" give "S \nC, Z"; the city and the zip
				// are each added only when not already in the text.
				address.append(locationJsonObject.getJSONObject("Address").optString("StreetAddress1"));
				mCity = locationJsonObject.getJSONObject("Address").optString("City");
				// An empty City is contained in any string, so nothing is appended for it; a city
				// already in the street line is also skipped.
				if(!address.toString().contains(mCity)) {
					address.append(" \n");
					address.append(mCity);
					if (!"".equals(mCity.trim()) && mCity != null) {
						address.append(",").append(" ");
					}
				}
				String zip = locationJsonObject.getJSONObject("Address").optString("Zip");
				// An empty Zip also counts as present and adds nothing.
				if(!address.toString().contains(zip)) {
					address.append(zip);
				}
			} catch (JSONException e) {
				// If Coordinates is absent, lat and lng stay 0 and no marker is drawn; a later
				// failure keeps the coordinates and whatever address text was built so far.
				e.printStackTrace();
			}
		}
		// The marker, info window and camera move are redone on each call, including each resume.
		if (lat != 0 && lng != 0) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(12).build();

			MarkerOptions markerOptions = new MarkerOptions()
					.position(new LatLng(lat, lng)).title(address.toString());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));

			//custom marker info window
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){

				// Because getInfoWindow returns null, the map keeps its default window frame and
				// puts this view inside it.
				@Override
				public android.view.View getInfoContents(Marker marker) {
					LinearLayout keyInfoView =  new LinearLayout(ShowToMapActivity.this);
					keyInfoView.setOrientation(LinearLayout.VERTICAL);
					TextView markerTitle = new TextView(ShowToMapActivity.this);
					markerTitle.setTextColor(Color.BLACK);
					markerTitle.setGravity(Gravity.CENTER);
					markerTitle.setTypeface(null, Typeface.BOLD);
					markerTitle.setText(marker.getTitle());
					TextView markerAddress = new TextView(ShowToMapActivity.this);
					markerAddress.setTextColor(Color.GRAY);
					markerAddress.setText(marker.getSnippet());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					keyInfoView.setLayoutParams(layoutParams);
					keyInfoView.setPadding(50, 10, 50, 10);
					keyInfoView.addView(markerTitle);
					keyInfoView.addView(markerAddress);
					return keyInfoView;
		      }
				@Override
				public android.view.View getInfoWindow(Marker marker) {
					return null;
				}
			});
			// This runs on every resume too, so the marker set before is removed first.
			googleMap.clear();
			googleMap.addMarker(markerOptions);
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

	}

	/**
	 * Home, the up arrow enabled in onCreate, finishes this screen; every item is still passed on
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}
}
