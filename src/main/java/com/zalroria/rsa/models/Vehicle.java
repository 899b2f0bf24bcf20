/*
 * Holds a vehicle's descriptive attributes, each stored by its setter exactly as passed, with no
 * checking or conversion. The only logic is validRequired, which collects the names of fields that
 * fail a format check into one message string. Of all the fields, only the VIN is checked, through
 * ParameterCheckHelper.checkUpperAndNumber.
 */
package com.zalroria.rsa.models;

import com.zalroria.rsa.utils.ParameterCheckHelper;

public class Vehicle extends RSAObject
{
  private java.lang.String mNickName;
  private java.lang.String mDeviceID;
  private java.lang.String mColor;
  private java.lang.String mDriveLine;
  private java.lang.String mFuelType;
	private java.lang.String mMake;
  private java.lang.String mModel;
	private java.lang.String mTransmission;
  private java.lang.String mVehicleType;
	private java.lang.String mVin;
  /**
   * A primitive int, so a year that was never set reads as 0, while String fields that were never
   * set read as null.
   */
  private int mYear;
	/**
     * @return String Vehicle Color
     */
    public java.lang.String getColor()
    {
      return mColor;
    }
    /**
     * @param pColor Vehicle Color
     */
    public void setColor(java.lang.String pColor)
    {
      // No setter here validates its argument, so a malformed VIN is only noticed when
      // validRequired is called.
      mColor = pColor;
    }
    /**
     * @return String DriveLine
     */
    public java.lang.String getDriveLine()
    {
      return mDriveLine;
    }
    /**
     * @param pDriveLine DriveLine
     */
    public void setDriveLine(java.lang.String pDriveLine)
    {
      mDriveLine = pDriveLine;
    }
    /**
     * @return String FuelType
     */
    public java.lang.String getFuelType()
    {
      return mFuelType;
    }
    /**
     * @param pFuelType FuelType
     */
    public void setFuelType(java.lang.String pFuelType)
    {
      mFuelType = pFuelType;
    }
    /**
     * @return String Make
     */
    public java.lang.String getMake()
    {
      return mMake;
    }
    /**
     * @param pMake Make
     */
    public void setMake(java.lang.String pMake)
    {
      mMake = pMake;
    }
    /**
     * @return String Model
     */
    public java.lang.String getModel()
    {
      return mModel;
    }
    /**
     * @param pModel Model
     */
    public void setModel(java.lang.String pModel)
    {
      mModel = pModel;
    }
    /**
     * @return String Transmission
     */
    public java.lang.String getTransmission()
    {
      return mTransmission;
    }
    /**
     * @param pTransmission Transmission
     */
    public void setTransmission(java.lang.String pTransmission)
    {
      mTransmission = pTransmission;
    }
    /**
     * @return String VehicleType
     */
    public java.lang.String getVehicleType()
    {
      return mVehicleType;
    }
    /**
     * @param pVehicleType VehicleType
     */
    public void setVehicleType(java.lang.String pVehicleType)
    {
      mVehicleType = pVehicleType;
    }
    /**
     * @return String Vin
     */
    public java.lang.String getVin()
    {
      return mVin;
    }
    /**
     * @param pVin Vin
     */
    public void setVin(java.lang.String pVin)
    {
      mVin = pVin;
    }
    /**
     * @return int Year
     */
    public int getYear()
    {
      return mYear;
    }
    /**
     * @param pYear Year
     */
    public void setYear(int pYear)
    {
      mYear = pYear;
    }
    /**
     * Device ID and nickname are plain pass-through accessors like the rest and are not covered by
     * validRequired.
     */
    public java.lang.String getDeviceID() {
        return mDeviceID;
    }
    public void setDeviceID(java.lang.String pDeviceID) {
        mDeviceID = pDeviceID;
    }
    public java.lang.String getNickName() {
        return mNickName;
    }
    public void setNickName(java.lang.String pNickName) {
        mNickName = pNickName;
    }
    /**
     * Returns an empty string when every checked field passes and a non-empty one otherwise, so
     * callers can test the result for emptiness rather than parse it; fields other than mVin are
     * never checked.
     */
    public java.lang.String validRequired(){
    	StringBuffer buffer = new StringBuffer();
    	if (!ParameterCheckHelper.checkUpperAndNumber(mVin)) {
    		// Each failing field adds one line made of a dot, a space and the field name, so a VIN
    		// that fails the check yields ". VIN" followed by a newline.
    		buffer.append(String.format(". %s\n", "VIN"));
		}
    	return buffer.toString();
    }
}
