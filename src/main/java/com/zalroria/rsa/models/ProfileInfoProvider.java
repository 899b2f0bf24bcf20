/*
 * Keeps one shared profile (person info, home, work and extra addresses, vehicles and a
 * registration id) in memory and in two Android SharedPreferences stores, and builds request JSON
 * from it. The constructor seeds each location list with home, work and one additional entry.
 * loadDataFromFile then parses the main store into both the main and the temporary copies, and
 * rebuilds the vehicle list from keys of the form vehicle-<VIN>. saveProfileItemData writes edits
 * to the main store and reloads, while saveProfileItemDataTemp writes only to the temp store.
 * tranlateSharePreference later copies the temp person and address entries into the main store and
 * reloads.
 */
package com.zalroria.rsa.models;

import android.content.Context;
import android.util.Log;

import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.utils.JSONUtils;
import com.zalroria.rsa.utils.LogTool;
import com.zalroria.rsa.utils.SharePreferencesHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoProvider extends RSAObject {

	public static final String PERSONINFO_KEY = "PersonInfo";
	public static final String HOME_ADDRESS_KEY = "Home";
	public static final String WORK_ADDRESS_KEY = "Work";
	public static final String NEW_ADDESS_KEY = "ADDTIONAL";
	public static final String VIN_KEY = "vin";
	public static final String VEHICLE_KEY = "vehicle";
	public static final String REGISTER_ID = "RegistrationId";

	public static final String SHARE_DB_NAME = "profileInfo";
	public static final String SHARE_TEMP_DB_NAME = "profileInfoTemp";

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first getProfileInfoInstance call and shared afterwards; each later call
	 * replaces its context.
	 */
	private static ProfileInfoProvider sProfileInfoInstant;

	/**
	 * Main and temporary copies of the person info; loadDataFromFile parses the same stored JSON
	 * into both, so after a load they start out equal.
	 */
	private PersonInfo mPersonInfo = null;
	private PersonInfo mPersonInfoTmp = null;
	/**
	 * Current vehicle read by the validation and register-request code; getVehicle and
	 * checkRequiredFiled replace it with the first listed vehicle or a fresh empty one.
	 */
	private Vehicle mRSAVehicle = null;
	/**
	 * Index 0 is home, 1 is work and 2 onward are additional addresses, matching the AddressIndex
	 * ordinals; the indexed getters and the loader rely on the constructor having added these
	 * entries in this order.
	 */
	private ArrayList<Address> mLocations = new ArrayList<Address>();
	private ArrayList<Address> mLocationsTmp = new ArrayList<Address>();
	/**
	 * Cleared and refilled with new Vehicle objects on every loadDataFromFile, so a Vehicle
	 * reference obtained before a reload is no longer an element of this list afterwards.
	 */
	private ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>();

	/**
	 * Set only by setVinPosition; loadDataFromFile does not read the stored vin key back, so after
	 * construction this stays empty until setVinPosition runs.
	 */
	private String mTmpVIN = "";
	/**
	 * Index into vehicleList chosen by setVinPosition; getTempVehicle falls back to an empty
	 * vehicle when a later removal has made it point past the end.
	 */
	private int vinPosition;
	
	

	public ProfileInfoProvider(Context context) {
		this.mContext = context;
		mPersonInfo = new PersonInfo();
		mPersonInfoTmp = new PersonInfo();
		mRSAVehicle = new Vehicle();

		// Home address
		mLocations.add(new Address(HOME_ADDRESS_KEY));
		// Work address
		mLocations.add(new Address(WORK_ADDRESS_KEY));

		mLocations.add(new AddtionalAddress());

		// Home address
		mLocationsTmp.add(new Address(HOME_ADDRESS_KEY));
		// Work address
		mLocationsTmp.add(new Address(WORK_ADDRESS_KEY));

		mLocationsTmp.add(new AddtionalAddress());

		// Runs only after both lists hold their three entries, because loading parses stored
		// addresses into indexes 0 to 2 of each list.
		loadDataFromFile();
	}

	/**
	 * The context given on the first call is the one used for the initial load; later calls only
	 * swap the context used by subsequent storage calls.
	 */
	public static ProfileInfoProvider getProfileInfoInstance(Context context) {

		if (sProfileInfoInstant == null) {
			sProfileInfoInstant = new ProfileInfoProvider(context);
		}
		sProfileInfoInstant.mContext = context;
		return sProfileInfoInstant;

	}

	public PersonInfo getPersonInfo() {
		return mPersonInfo;
	}

	public PersonInfo getPersonInfoTmp() {
		return mPersonInfoTmp;
	}

	public Vehicle getVehicle() {
		// The first vehicle in the list becomes the current vehicle. With no vehicles an empty one
		// is returned, which reports its missing VIN.
		if (vehicleList.size() > 0) {
			mRSAVehicle = vehicleList.get(0);
			return mRSAVehicle;
		}
		return new Vehicle();
	}

	public ArrayList<Address> getLocations() {
		return mLocations;
	}

	public ArrayList<Address> getLocationsTmp() {
		return mLocationsTmp;
	}

	/**
	 * add a new address
	 */
	public void addNewAddress() {
		AddtionalAddress newAddress = new AddtionalAddress();
		mLocations.add(newAddress);
	}

	/**
	 * add a new addresstmp
	 */
	public void addNewAddressTmp() {
		AddtionalAddress newAddress = new AddtionalAddress();
		mLocationsTmp.add(newAddress);
	}

	/**
	 * get all the vehicles
	 * 
	 * @return
	 */
	public ArrayList<Vehicle> getVehicles() {
		return vehicleList;
	}

	/**
	 * Replaces the list reference without writing anything to storage; the next loadDataFromFile
	 * clears and refills whichever list is held here.
	 */
	public void setVehicles(ArrayList<Vehicle> vehiclesList) {
		this.vehicleList = vehiclesList;
	}

	/**
	 * delete the vehicle by index
	 * 
	 * @param i
	 */
	public void removeVehicle(int i) {
		// An index outside the list makes get throw before anything is deleted. The entry leaves
		// the list only when delData reports that its stored vehicle-<VIN> entry was removed. Once
		// the list is empty, the registration id is dropped from memory and from storage.
		Vehicle vehicle = vehicleList.get(i);
		if (vehicle != null) {
			if (SharePreferencesHelper.delData(mContext, SHARE_DB_NAME,
					VEHICLE_KEY + "-" + vehicle.getVin())) {
				vehicleList.remove(i);
			}
		}
		if (vehicleList.isEmpty()) {
			removeRegistrationId();
		}
	}

	/**
	 * delete the vehicle by vin
	 * 
	 * @param vin
	 */
	public void removeVehicle(String vin) {
		// Matches VINs ignoring case and removes every match, whatever the storage delete returns;
		// removing through the iterator avoids a ConcurrentModificationException during the loop.
		Iterator<Vehicle> vehicleIter = vehicleList.iterator();
		while (vehicleIter.hasNext()) {
			Vehicle vehicle = vehicleIter.next();
			if (vehicle != null && vehicle.getVin().equalsIgnoreCase(vin)) {
				SharePreferencesHelper.delData(
						mContext,
						SHARE_DB_NAME,
						VEHICLE_KEY + "-"
								+ vehicle.getVin());
				vehicleIter.remove();
			}
		}
		if (vehicleList.isEmpty()) {
			removeRegistrationId();
		}
	}
    /**
     * add Vehicle
     * @param newVehicle
     */
	public void addVehicle(Vehicle newVehicle) {
		// A VIN that is already listed is appended a second time in memory but overwrites the same
		// stored key, so after the next reload only one copy remains.
		vehicleList.add(newVehicle);
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, VEHICLE_KEY
				+ "-" + newVehicle.getVin(), newVehicle.toJSON());
	}

	/**
	 * update the Vehicle with vin index
	 * 
	 * @param vehicleIndex
	 * @param newVehicle
	 */
	public void updateVehicle(int vehicleIndex, Vehicle newVehicle, String oldVINTemp) {
		// Nothing happens when oldVINTemp is null. Otherwise the old key is deleted first, and
		// only when that succeeds is the entry at vehicleIndex replaced and saved under the new
		// VIN. Example: index 0, old VIN A and new VIN B delete vehicle-A and write vehicle-B, so
		// no stale key is left behind.
		if (oldVINTemp != null) {
			if (SharePreferencesHelper.delData(mContext, SHARE_DB_NAME,
					VEHICLE_KEY + "-" + oldVINTemp)) {
				vehicleList.set(vehicleIndex, newVehicle);
				SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
						VEHICLE_KEY + "-" + newVehicle.getVin(),
						newVehicle.toJSON());
			}
			Log.v("TEST", "tempVehicle.getVin() == " + oldVINTemp);
		}
	}

	/**
	 * get the temp vin
	 * 
	 * @return
	 */
	public String getTempVin() {
		// Returns mTmpVIN only while some listed vehicle has exactly that VIN (case-sensitive),
		// saving it again under the vin key. Otherwise mTmpVIN is reset to empty and returned, for
		// example after its vehicle was removed.
		if (vehicleList != null && vehicleList.size() > 0) {
			// get the tempvin and compare with the vehicle list
			for (int i = 0; i < vehicleList.size(); i++) {
				String vin = vehicleList.get(i).getVin();
				if (vin.equals(mTmpVIN)) {
					SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
							VIN_KEY, vin);
					return vin;
				}
			}
		}

		mTmpVIN = "";
		return mTmpVIN;
	}

	/**
	 * get the temp Vehicles
	 * 
	 * @return
	 */
	public Vehicle getTempVehicle() {
		if (vehicleList != null && vehicleList.size() > 0) {
			// return the vehicle at the selected position
			if (vinPosition < vehicleList.size()) {
				return vehicleList.get(vinPosition);
			}
		}

		return new Vehicle();
	}

	/**
	 * get the position of VIN
	 * @return
	 */
	public int getVinPosition() {
		return vinPosition;
	}

	/**
	 * set the vinPosition
	 * @param vinPosition
	 */
	public void setVinPosition(int vinPosition) {
		// A position past the end is clamped to the last index: with 2 vehicles, 5 becomes 1. The
		// list must not be empty and the position must not be negative; otherwise get receives a
		// negative index and throws, after vinPosition has already been assigned.
		if (vehicleList.size() < vinPosition + 1) {
			this.vinPosition = vehicleList.size() - 1;
		} else {

			this.vinPosition = vinPosition;
		}
		String vin = vehicleList.get(this.vinPosition).getVin();
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, VIN_KEY, vin);
		mTmpVIN = vin;
	}
    /**
     * check vehicle has in sharepreference 
     * @param newVehicle
     * @return
     */
	public boolean checkVehicle(Vehicle newVehicle) {
		// Consults only the stored vehicle-<VIN> entry, not vehicleList. It returns false when
		// nothing is stored for that VIN or when the JSON fails to parse, and true once parsing
		// finishes without an exception.
		String json = SharePreferencesHelper.getDataString(mContext,
				SHARE_DB_NAME, VEHICLE_KEY + "-" + newVehicle.getVin(), null);
		if (json == null) {
			return false;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			Vehicle vehicle = new Vehicle();
			JSONUtils.parseJSON(jsonObject, vehicle);
			if (vehicle != null) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Positions of the fixed entries in the location lists.
	 */
	public enum AddressIndex {
		/**
		 * The ordinals 0, 1 and 2 serve as list indexes, so reordering these constants would
		 * change which entries the getters, the loader and the save methods touch.
		 */
		HOMEINDEX, WOEKINDEX, ADDITIONALINDEX,
	}

	/*
	 * get the home address
	 */
	public Address getHomeAddress() {

		return mLocations.get(AddressIndex.HOMEINDEX.ordinal());
	}

	/*
	 * get the work address
	 */
	public Address getWorkAddress() {
		return mLocations.get(AddressIndex.WOEKINDEX.ordinal());
	}

	public Address getHomeAddressTmp() {

		return mLocationsTmp.get(AddressIndex.HOMEINDEX.ordinal());
	}

	/*
	 * get the work address
	 */
	public Address getWorkAddressTmp() {
		return mLocationsTmp.get(AddressIndex.WOEKINDEX.ordinal());
	}

	/*
	 * get the new address
	 */
	public Address getAdditionalAddress() {
		// Appends an additional entry when only home and work remain, for example after
		// refreshNewAddressVisible removed an empty one, so that index 2 exists before the get.
		if (mLocations.size() < 3) {
			addNewAddress();
		}
		return mLocations.get(AddressIndex.ADDITIONALINDEX.ordinal());
	}

	/*
	 * get the new address
	 */
	public Address getAdditionalAddressTmp() {
		// Same guard as getAdditionalAddress, applied to the temporary list.
		if (mLocationsTmp.size() < 3) {
			addNewAddressTmp();
		}
		return mLocationsTmp.get(AddressIndex.ADDITIONALINDEX.ordinal());
	}

	/**
	 * Returns the total number of locations, of all types, for this instance.
	 * 
	 * @return The count.
	 */
	public int getLocationsCount() {
		return mLocations.size();
	}

	/**
	 * Finds out if this person has any extra locations.
	 * 
	 * @return true if an additional address exists.
	 */
	public boolean hasAddedNewAddress() {
		// Counts entries rather than checking their contents, so the empty additional entry added
		// by the constructor or by getAdditionalAddress also makes this true.
		return mLocations.size() >= 3;
	}

	/**
	 * Drops additional addresses whose street, city, state and zip are all null or empty; home and
	 * work are plain Address objects, so they are never removed. Example: [home, work, empty
	 * additional] becomes [home, work], after which hasAddedNewAddress returns false.
	 */
	public void refreshNewAddressVisible() {
		int count = mLocations.size();
		if (count > 2) {
			// Walked from the end, so a removal does not shift the entries still to be looked at.
			for (int i = count - 1; i >= 0; i--) {
				Address addr = mLocations.get(i);
				if (addr instanceof AddtionalAddress) {
					Boolean hasStreet = addr.getStreet() != null
							&& !addr.getStreet().equals("");
					Boolean hasCity = addr.getCity() != null
							&& !addr.getCity().equals("");
					Boolean hasState = addr.getState() != null
							&& !addr.getState().equals("");
					Boolean hasZip = addr.getZip() != null
							&& !addr.getZip().equals("");
					if (!hasStreet && !hasCity && !hasState && !hasZip) {
						mLocations.remove(addr);
					}
				}
			}
		}

	}
    /**
     * get registration id
     * @return
     */
	public String getRegistrationId() {
		// Read lazily from the main store while still null; loadDataFromFile normally sets it
		// already from the stored RegistrationId entry.
		if (mRegistrationId == null) {
			mRegistrationId = SharePreferencesHelper.getDataString(this.mContext,
					SHARE_DB_NAME, REGISTER_ID, null);
		}
		return mRegistrationId;
	}
    /**
     * set registration id
     * @param registrationId
     */
	public void setRegistrationId(String registrationId) {
		// Updates memory and the main store together; removeVehicle clears both again once the
		// last vehicle is gone.
		this.mRegistrationId = registrationId;
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, REGISTER_ID,
				this.mRegistrationId);
	}
    /**
     * remove registration id
     */
	private void removeRegistrationId() {
		SharePreferencesHelper.delData(mContext, SHARE_DB_NAME, REGISTER_ID);
		mRegistrationId = null;
	}

	/**
	 * Field initializers run before the constructor body, so this null does not undo the value
	 * that loadDataFromFile sets during construction.
	 */
	private String mRegistrationId = null;

	

	/**
	 * load data from sharepreference key-value
	 * 
	 * @return return true is success,or return false.
	 */
	private boolean loadDataFromFile() {
		// Only the vehicle list is cleared. The existing person and address objects are handed to
		// parseJSON in place, while each stored vehicle becomes a new Vehicle object.
		vehicleList.clear();

		Map<String, Object> dataMap = SharePreferencesHelper.getDataMap(mContext, SHARE_DB_NAME);
		String key;
		// A missing or empty store leaves the constructor defaults in place; the method returns
		// true on every path.
		if ((null == dataMap) || dataMap.isEmpty()) {
			return true;
		} else {
			Iterator<String> iter = dataMap.keySet().iterator();
			while (iter.hasNext()) {
				key = iter.next();
				// Every value in this store is cast to String, so a non-string entry would throw
				// ClassCastException here.
				String json = (String) dataMap.get(key);

				// Each JSON string is parsed into two separate JSONObject instances, one for the
				// main copy and one for the temporary copy. A parse error is only printed, and the
				// remaining entries still load.
				if (key.equals(PERSONINFO_KEY)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONUtils.parseJSON(jsonObject, mPersonInfo);

						JSONObject jsonObject2 = new JSONObject(json);
						JSONUtils.parseJSON(jsonObject2, mPersonInfoTmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (key.equals(HOME_ADDRESS_KEY)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONUtils
								.parseJSON(jsonObject,
										mLocations
												.get(AddressIndex.HOMEINDEX
														.ordinal()));

						JSONObject jsonObject2 = new JSONObject(json);
						JSONUtils
								.parseJSON(jsonObject2,
										mLocationsTmp
												.get(AddressIndex.HOMEINDEX
														.ordinal()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (key.equals(WORK_ADDRESS_KEY)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONUtils
								.parseJSON(jsonObject,
										mLocations
												.get(AddressIndex.WOEKINDEX
														.ordinal()));

						JSONObject jsonObject2 = new JSONObject(json);
						JSONUtils
								.parseJSON(jsonObject2,
										mLocationsTmp
												.get(AddressIndex.WOEKINDEX
														.ordinal()));

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (key.equals(NEW_ADDESS_KEY)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						LogTool.d(NEW_ADDESS_KEY, json);
						JSONUtils.parseJSON(jsonObject, mLocations
								.get(AddressIndex.ADDITIONALINDEX.ordinal()));

						JSONObject jsonObject2 = new JSONObject(json);
						JSONUtils.parseJSON(jsonObject2, mLocationsTmp
								.get(AddressIndex.ADDITIONALINDEX.ordinal()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (key.equals(REGISTER_ID)) {
					// The registration id is stored as a plain string rather than JSON.
					mRegistrationId = json;
				} else if (key != null && !key.equals("")
						&& key.length() > VEHICLE_KEY.length()
						&& key.substring(0, VEHICLE_KEY.length()).equals(VEHICLE_KEY)) {
					// Any key that is longer than vehicle and starts with it is treated as a
					// stored vehicle, for example vehicle-<VIN>. The bare vehicle key written by
					// saveProfileItemDataTemp and the vin key both fail this test.
					try {
						JSONObject jsonObject = new JSONObject(json);
						Vehicle vehicle = (Vehicle) JSONUtils.parseJSON(jsonObject,
								new Vehicle());
						// Vehicles are appended in the order the key set yields them, and that
						// order decides which vehicle getVehicle treats as the first.
						vehicleList.add(vehicle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return true;
	}

	/**
	 * setProperty runs first; an RSAException from it propagates and nothing is stored. The change
	 * is persisted only when the object is one of the provider's own main objects or a vehicle.
	 * The closing reload then parses the stored JSON into both the main and temporary copies,
	 * overwriting unsaved temporary edits for those keys, and rebuilds vehicleList.
	 */
	public boolean saveProfileItemData(RSAObject object, String fieldName,
			String value) throws RSAException {
		LogTool.d(object.getClass().getSimpleName(), fieldName + value);
		try {
			object.setProperty(fieldName, value);
		} catch (RSAException e) {
			throw e;
		}

		String objectName = object.getClass().getSimpleName();
		// Dispatch uses the exact simple class name, so a subclass matches none of these branches.
		// The stored JSON comes from the provider's own main objects, not from the object
		// argument, except for a vehicle: it is stored from the argument under its VIN key.
		if (objectName.equals(PersonInfo.class.getSimpleName())) {
			SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
					PERSONINFO_KEY, mPersonInfo.toJSON().toString());
		} else if (objectName.equals(Address.class.getSimpleName())) {

			// Any Address whose type is not Home is stored under the Work key, using the work
			// slot's contents.
			if (((Address) object).getType().equals(HOME_ADDRESS_KEY)) {
				SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
						HOME_ADDRESS_KEY, mLocations
								.get(AddressIndex.HOMEINDEX.ordinal()).toJSON()
								.toString());
			} else {

				SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
						WORK_ADDRESS_KEY, mLocations
								.get(AddressIndex.WOEKINDEX.ordinal()).toJSON()
								.toString());
			}
		} else if (objectName.equals(AddtionalAddress.class.getSimpleName())) {
			SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME,
					NEW_ADDESS_KEY, mLocations
							.get(AddressIndex.ADDITIONALINDEX.ordinal())
							.toJSON().toString());

		} else if (objectName.equals(Vehicle.class.getSimpleName())) {
			SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, VEHICLE_KEY + "-"
					+ ((Vehicle) object).getVin(), object.toJSON().toString());

		}

		// reload the data from the preferences
		loadDataFromFile();
		return true;
	}

	/**
	 * Uses the same dispatch as saveProfileItemData but serializes the temporary copies into the
	 * temp store and skips the reload. For a Vehicle it stores mRSAVehicle, not the argument,
	 * under the bare vehicle key, which tranlateSharePreference does not copy.
	 */
	public boolean saveProfileItemDataTemp(RSAObject object, String fieldName,
			String value) throws RSAException {
		LogTool.d(object.getClass().getSimpleName(), fieldName + value);

		try {
			object.setProperty(fieldName, value);
		} catch (RSAException e) {
			throw e;
		}

		String objectName = object.getClass().getSimpleName();
		if (objectName.equals(PersonInfo.class.getSimpleName())) {

			SharePreferencesHelper.saveData(mContext, SHARE_TEMP_DB_NAME,
					PERSONINFO_KEY, mPersonInfoTmp.toJSON().toString());
		} else if (objectName.equals(Address.class.getSimpleName())) {

			if (((Address) object).getType().equals(HOME_ADDRESS_KEY)) {
				SharePreferencesHelper.saveData(mContext, SHARE_TEMP_DB_NAME,
						HOME_ADDRESS_KEY,
						mLocationsTmp.get(AddressIndex.HOMEINDEX.ordinal())
								.toJSON().toString());
			} else {

				SharePreferencesHelper.saveData(mContext, SHARE_TEMP_DB_NAME,
						WORK_ADDRESS_KEY,
						mLocationsTmp.get(AddressIndex.WOEKINDEX.ordinal())
								.toJSON().toString());
			}
		} else if (objectName.equals(AddtionalAddress.class.getSimpleName())) {


			SharePreferencesHelper.saveData(mContext, SHARE_TEMP_DB_NAME,
					NEW_ADDESS_KEY,
					mLocationsTmp.get(AddressIndex.ADDITIONALINDEX.ordinal())
							.toJSON().toString());

		} else if (objectName.equals(Vehicle.class.getSimpleName())) {

			SharePreferencesHelper.saveData(mContext, SHARE_TEMP_DB_NAME,
					VEHICLE_KEY, mRSAVehicle.toJSON().toString());

		}

		return true;
	}

	/**
	 * Copies the person key and the three address keys from the temp store into the main store,
	 * then reloads. A key missing from the temp store is copied as an empty string, which fails to
	 * parse on reload, so that object keeps its previous values. Vehicles and the registration id
	 * are not copied.
	 */
	public void tranlateSharePreference() {
		// copy the temporary profile data into the main store
		String value = SharePreferencesHelper.getDataString(mContext, SHARE_TEMP_DB_NAME, PERSONINFO_KEY, "");
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, PERSONINFO_KEY, value);
	
		value = SharePreferencesHelper.getDataString(mContext, SHARE_TEMP_DB_NAME,HOME_ADDRESS_KEY, "");
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, HOME_ADDRESS_KEY, value);

		value = SharePreferencesHelper.getDataString(mContext, SHARE_TEMP_DB_NAME,WORK_ADDRESS_KEY, "");
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, WORK_ADDRESS_KEY, value);
		
		value = SharePreferencesHelper.getDataString(mContext, SHARE_TEMP_DB_NAME,NEW_ADDESS_KEY, "");
		SharePreferencesHelper.saveData(mContext, SHARE_DB_NAME, NEW_ADDESS_KEY, value);

		loadDataFromFile();
	}

	/**
	 * Validate the required fields (phone number and VIN).
	 * 
	 * @return return the error message id .
	 */
	public int checkRequiredFiled() {
		// check phone
		String phone = mPersonInfo.getPhone();
		// Each missing field multiplies result by its own factor, 7 for the phone and 9 for the
		// VIN. With only these two factors the result is 1, 7, 9 or 63. For example, no phone and
		// no VIN give 7 * 9 = 63, which maps to lack_number_VIN, and 1 matches no case, so 0 is
		// returned.
		int result = 1;

		// Also sets mRSAVehicle to the first listed vehicle, or to an empty one; checkAddressFiled
		// and generateRegisterRequest read that field later.
		mRSAVehicle = getVehicle();
		String vin = null;
		if (mRSAVehicle != null) {
			vin = mRSAVehicle.getVin();
		}

		result *= (phone == null || phone.length() == 0) ? 7 : 1;
		result *= (vin == null || vin.length() == 0) ? 9 : 1;

		Log.i("ProfileInfoProvider", "result:" + result);
		int error = 0;
		switch (result) {
		case 3:
			error = getStringID("lack_name");
			break;
		case 5:
			error = getStringID("lack_email");
			break;
		case 7:
			error = getStringID("lack_number");
			break;
		case 9:
			error = getStringID("lack_VIN");
			break;
		case 15:
			error = getStringID("lack_name_email");
			break;
		case 21:
			error = getStringID("lack_name_number");
			break;
		case 27:
			error = getStringID("lack_name_VIN");
			break;
		case 35:
			error = getStringID("lack_email_number");
			break;
		case 45:
			error = getStringID("lack_email_VIN");
			break;
		case 63:
			error = getStringID("lack_number_VIN");
			break;
		case 105:
			error = getStringID("lack_name_email_number");
			break;
		case 135:
			error = getStringID("lack_name_email_VIN");
			break;
		case 189:
			error = getStringID("lack_name_number_VIN");
			break;
		case 315:
			error = getStringID("lack_email_number_VIN");
			break;
		case 945:
			error = getStringID("lack_name_email_number_VIN");
			break;
		}
		return error;
	}

	/**
	 * Validate the required fields (phone number and VIN) of the temporary data.
	 * 
	 * @return return the error message id.
	 */
	public int checkRequiredFiledTmp() {
		// check phone
		String phone = mPersonInfoTmp.getPhone();
		// Uses the same product scheme as checkRequiredFiled, but reads the phone from the
		// temporary person info. The VIN still comes from the first listed vehicle, and
		// mRSAVehicle is updated in the same way.
		int result = 1;
		mRSAVehicle = getVehicle();
		String vin = null;
		if (mRSAVehicle != null) {
			vin = mRSAVehicle.getVin();
		}

		result *= (phone == null || phone.length() == 0) ? 7 : 1;
		result *= (vin == null || vin.length() == 0) ? 9 : 1;

		Log.i("ProfileInfoProvider", "result:" + result);

		int error = 0;
		switch (result) {
		case 3:
			error = getStringID("lack_name");
			break;
		case 5:
			error = getStringID("lack_email");
			break;
		case 7:
			error = getStringID("lack_number");
			break;
		case 9:
			error = getStringID("lack_VIN");
			break;
		case 15:
			error = getStringID("lack_name_email");
			break;
		case 21:
			error = getStringID("lack_name_number");
			break;
		case 27:
			error = getStringID("lack_name_VIN");
			break;
		case 35:
			error = getStringID("lack_email_number");
			break;
		case 45:
			error = getStringID("lack_email_VIN");
			break;
		case 63:
			error = getStringID("lack_number_VIN");
			break;
		case 105:
			error = getStringID("lack_name_email_number");
			break;
		case 135:
			error = getStringID("lack_name_email_VIN");
			break;
		case 189:
			error = getStringID("lack_name_number_VIN");
			break;
		case 315:
			error = getStringID("lack_email_number_VIN");
			break;
		case 945:
			error = getStringID("lack_name_email_number_VIN");
			break;
		}
		return error;
	}

	/**
	 * Validate the vehicle and the addresses.
	 * 
	 * @return return the error message, or an empty string.
	 */
	public String checkAddressFiled() {
		// Appends the vehicle's validRequired message first and then each address's message in
		// list order. The heading is added only when something was appended, so an empty string
		// means every part returned an empty message.
		StringBuffer sbBuffer = new StringBuffer();

		// mRSAVehicle is never null: with no vehicles getVehicle gives checkRequiredFiled an empty one.
		String str = mRSAVehicle.validRequired();

		if (str.length() > 0) {
			sbBuffer.append(str);
		}

		for (int i = 0; i < mLocations.size(); i++) {
			Address address = mLocations.get(i);

			if (address instanceof AddtionalAddress) {
				str = ((AddtionalAddress) address).validRequired();
				if (str.length() > 0) {
					sbBuffer.append(str);
				}
			} else {
				str = address.validRequired();
				if (str.length() > 0) {
					sbBuffer.append(str);
				}
			}
		}

		if (sbBuffer.length() > 0) {

			sbBuffer.insert(0,
					"Please enter valid information for the following:\n");
		}

		return sbBuffer.toString();
	}

	/**
	 * Validate the vehicle and the temporary addresses.
	 * 
	 * @return return the error message, or an empty string.
	 */
	public String checkAddressFiledTmp() {
		// Same as checkAddressFiled, but walks the temporary location list; the vehicle part reads
		// the same shared mRSAVehicle.
		StringBuffer sbBuffer = new StringBuffer();

		String str = mRSAVehicle.validRequired();
		if (str.length() > 0) {

			sbBuffer.append(str);
		}

		for (int i = 0; i < mLocationsTmp.size(); i++) {
			Address address = mLocationsTmp.get(i);

			if (address instanceof AddtionalAddress) {
				str = ((AddtionalAddress) address).validRequired();
				if (str.length() > 0) {
					sbBuffer.append(str);
				}
			} else {
				str = address.validRequired();
				if (str.length() > 0) {
					sbBuffer.append(str);
				}
			}
		}

		if (sbBuffer.length() > 0) {

			sbBuffer.insert(0,
					"Please enter valid information for the following:\n");
		}
		return sbBuffer.toString();
	}

	/*
	 * Builds the header of a CheckVersion request.
	 */
	public JSONObject checkVersionRequestHead(String applicationKey, String timeStamp,
			String version, String vin) {
		// Fields set to JSONObject.NULL appear in the output as null, while a null argument such
		// as vin leaves its key out, because put with a null value removes the mapping. Both
		// returns hand back the same object, so a JSONException yields only the fields put before
		// it.
		JSONObject headJsonObject = new JSONObject();
		try {
			headJsonObject.put("ApplicationKey", applicationKey);
			headJsonObject.put("AuthToken", JSONObject.NULL);
			headJsonObject.put("DeviceId", JSONObject.NULL);
			headJsonObject.put("DevicePlatform", "Android");
			headJsonObject.put("Locale", JSONObject.NULL);
			headJsonObject.put("MobileDeviceID", "YOUR_MOBILE_DEVICE_ID");
			headJsonObject.put("Password", JSONObject.NULL);
			headJsonObject.put("ProgramCode", JSONObject.NULL);
			headJsonObject.put("RegistrationID", JSONObject.NULL);
			headJsonObject.put("RequestNumber", JSONObject.NULL);
			headJsonObject.put("RequestService", "CheckVersion");
			headJsonObject.put("RequestTimeStamp", timeStamp);
			headJsonObject.put("RequestType", "APP_SVC");
			headJsonObject.put("Reserved1", JSONObject.NULL);
			headJsonObject.put("Reserved2", JSONObject.NULL);
			headJsonObject.put("Source", JSONObject.NULL);
			headJsonObject.put("Token", JSONObject.NULL);
			headJsonObject.put("VersionId", version);
			headJsonObject.put("Vin", vin);

			return headJsonObject;
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return headJsonObject;
	}

	/*
	 * { "SubRequest": { "Version": ... } }
	 */
	public JSONObject checkVersionRequestBody(String version) {
		// A null version leaves SubRequest empty, since put with a null value removes the key.
		JSONObject bodyJsonObject = new JSONObject();
		try {
			JSONObject subRequest = new JSONObject();
			subRequest.put("Version", version);
			bodyJsonObject.put("SubRequest", subRequest);
			LogTool.i("versioncheck", bodyJsonObject.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return bodyJsonObject;
	}

	/**
	 * Addresses are keyed by position: 0 becomes HomeAddress, 1 becomes WorkAddress, 2 is keyed by
	 * the additional address's type, and entries past index 2 are left out. Null string fields are
	 * written as JSONObject.NULL, so their keys are still present.
	 */
	public JSONObject generateRegisterRequest() {
		JSONObject mainJsonObject = new JSONObject();
		JSONObject subscriber = new JSONObject();
		for (int i = 0; i < mLocations.size(); i++) {
			Address address = mLocations.get(i);
			if (address == null) {
				continue;
			}
			JSONObject addressObject = new JSONObject();
			try {
				addressObject.put("City",
						address.getCity() == null ? JSONObject.NULL : address
								.getCity());
				addressObject.put("Country",
						address.getCountry() == null ? JSONObject.NULL
								: address.getCountry());
				addressObject.put("State",
						address.getState() == null ? JSONObject.NULL : address
								.getState());
				addressObject.put("StreetAddress1",
						address.getStreet() == null ? JSONObject.NULL : address
								.getStreet());
				addressObject.put("StreetAddress2",
						address.getStreet1() == null ? JSONObject.NULL : address
								.getStreet1());
				addressObject.put("Zip",
						address.getZip() == null ? JSONObject.NULL : address
								.getZip());

				// Example: with only home and work in the list, Subscriber gets HomeAddress and
				// WorkAddress and no third address key.
				switch (i) {
				case 0:
					subscriber.put("HomeAddress", addressObject);
					break;
				case 1:
					subscriber.put("WorkAddress", addressObject);
					break;
				case 2:
					AddtionalAddress addressTemp = (AddtionalAddress) address;
					subscriber.put(addressTemp.getType(), addressObject);
					break;

				default:
					break;
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// A JSONException anywhere in this block stops the rest, so the Vehicle and Vehicles parts
		// may be missing from the returned object.
		try {
			subscriber.put("FirstName", mPersonInfo.getFirstName() == null ? JSONObject.NULL
							: mPersonInfo.getFirstName());
			subscriber.put("LastName", mPersonInfo.getLastName() == null ? JSONObject.NULL
							: mPersonInfo.getLastName());
			subscriber.put("MiddleInitial",
					mPersonInfo.getMiddleInitial() == null ? JSONObject.NULL
							: mPersonInfo.getMiddleInitial());
			subscriber.put("PhoneNumber", mPersonInfo.getPhone() == null ? JSONObject.NULL
							: mPersonInfo.getPhone());
			subscriber.put("Email", mPersonInfo.getEmail() == null ? JSONObject.NULL
							: mPersonInfo.getEmail());
			mainJsonObject.put("Subscriber", subscriber);

			// vehicle
			JSONObject vehicle = new JSONObject();
			// Describes mRSAVehicle, the vehicle last set by getVehicle, checkRequiredFiled or the
			// constructor; Year is written as the raw int, even when it is 0.
			vehicle.put("Color",
					mRSAVehicle.getColor() == null ? JSONObject.NULL
							: mRSAVehicle.getColor());
			vehicle.put("DeviceID",
					mRSAVehicle.getDeviceID() == null ? JSONObject.NULL
							: mRSAVehicle.getDeviceID());
			vehicle.put("Make", mRSAVehicle.getMake() == null ? JSONObject.NULL
					: mRSAVehicle.getMake());
			vehicle.put("Model",
					mRSAVehicle.getModel() == null ? JSONObject.NULL
							: mRSAVehicle.getModel());
			vehicle.put("DriveLine",
					mRSAVehicle.getDriveLine() == null ? JSONObject.NULL
							: mRSAVehicle.getDriveLine());
			vehicle.put("Vin", mRSAVehicle.getVin() == null ? JSONObject.NULL
					: mRSAVehicle.getVin());
			vehicle.put("Year", mRSAVehicle.getYear());
			mainJsonObject.put("Vehicle", vehicle);

			// Every non-null listed vehicle is added without DriveLine, and a Year of 0 becomes
			// null. An entry whose puts throw is skipped, and the remaining vehicles still follow.
			JSONArray vehicleArray = new JSONArray();
			for (int i = 0; i < vehicleList.size(); i++) {
				Vehicle vehicle2 = vehicleList.get(i);
				if (vehicle2 == null) {
					continue;
				}
				JSONObject v = new JSONObject();
				try {
					v.put("Color",
							vehicle2.getColor() == null ? JSONObject.NULL
									: vehicle2.getColor());
					v.put("DeviceID",
							vehicle2.getDeviceID() == null ? JSONObject.NULL
									: vehicle2.getDeviceID());
					v.put("Make",
							vehicle2.getMake() == null ? JSONObject.NULL
									: vehicle2.getMake());
					v.put("Model",
							vehicle2.getModel() == null ? JSONObject.NULL
									: vehicle2.getModel());
					v.put("Vin",
							vehicle2.getVin() == null ? JSONObject.NULL
									: vehicle2.getVin());
					v.put("Year",
							vehicle2.getYear() == 0 ? JSONObject.NULL
									: Integer.valueOf(vehicle2.getYear()));
					vehicleArray.put(v);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			mainJsonObject.put("Vehicles", vehicleArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mainJsonObject;
	}
}
