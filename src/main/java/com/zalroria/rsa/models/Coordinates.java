/*
 * A plain position holder whose two fields start at 0.0, so an unset pair reads as latitude 0,
 * longitude 0 rather than as missing.
 */
package com.zalroria.rsa.models;

/**
 * A latitude and longitude pair; toJSON gives {"Latitude", "Longitude"}.
 */
public class Coordinates extends RSAObject {

	private static final long serialVersionUID = 1L;

	private double mLatitude;
	private double mLongitude;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
