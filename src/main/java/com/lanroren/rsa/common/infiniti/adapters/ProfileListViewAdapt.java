/*
 * Turns either a vehicle list or a list of profile items into list rows, reading each profile
 * value from an RSAObject by the item's value tag. getCount prefers the profile list while getView
 * checks the vehicle list first, and each constructor sets only one of them. Profile rows are a
 * read-only label pair or an editable field that phoneEditOrNormalEditForView configures from the
 * item's type and tag, with the shared focus and touch listeners attached. setTransforFactory is
 * an empty hook that NewAddressAdapter overrides.
 */
package com.lanroren.rsa.common.infiniti.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.lanroren.rsa.common.infiniti.utils.AllCapTransformationMethod;
import com.lanroren.rsa.common.infiniti.utils.FirstCapTransformationMethod;
import com.lanroren.rsa.common.infiniti.utils.InputFilterFactory;
import com.lanroren.rsa.common.infiniti.utils.TextChangeUtil;
import com.lanroren.rsa.common.infiniti.utils.TransforMethodFactory;
import com.zalroria.rsa.component.PhoneNumberEdit;
import com.zalroria.rsa.exception.RSAException;
import com.zalroria.rsa.models.ProfileItem;
import com.zalroria.rsa.models.RSAObject;
import com.zalroria.rsa.models.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class ProfileListViewAdapt extends BaseAdapter{

	protected LayoutInflater mInflater = null;
	
	protected OnFocusChangeListener onFocusChangeListener = null;
	
	protected OnTouchListener onTouchListener = null;
	
	protected List<ProfileItem> mDataList;
	
	protected RSAObject mObject;
	
	protected Context context;
	
	public static final int VEHICLE_LIST_TAG=100;
	
	
	protected List<Vehicle> mVehicleList;

	/**
	 * Leaves mVehicleList null, which is what routes getView to the profile branch.
	 */
	public ProfileListViewAdapt(Context context,ArrayList<ProfileItem> list, RSAObject object) {
		
		this.mDataList=list;
		this.mObject=object;
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	/**
	 * Leaves mDataList and mObject null, so counts and rows both come from the vehicle list.
	 */
	public ProfileListViewAdapt(Context context,ArrayList<Vehicle> vehicleList,Boolean isVehicleList) {
		
		this.mVehicleList=vehicleList;
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * Setting a vehicle list here switches getView to vehicle rows even when profile data is set,
	 * while getCount still counts the profile list.
	 */
	public void ProfileListViewAdaptForVehicle(ArrayList<Vehicle> vehicleList){
		
		this.mVehicleList=vehicleList;
	}
	
	@Override
	public int getCount() {
		if (mDataList!=null) {
			return mDataList.size();
		}else{
			return mVehicleList.size();
		}	
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, final ViewGroup parentView) {
		
	
		//if the data is vehicle list
		if (mVehicleList!=null) {
			
			final Vehicle vehicle=mVehicleList.get(position);
			
			// A fresh row is inflated on every call; convertView is not reused.
			final View rowView = mInflater.inflate(R.layout.row_vehicles_label, null);
			ConstraintLayout.LayoutParams constraintParams=new ConstraintLayout.LayoutParams
	                 (ConstraintLayout.LayoutParams.MATCH_PARENT, 
	                		 ConstraintLayout.LayoutParams.MATCH_PARENT);
			final TextView tv02 = (TextView) rowView.findViewById(R.id.tv02);
			final TextView tv01 = (TextView) rowView.findViewById(R.id.tv01);
			
			// An empty nickname falls back to the VIN; getNickName must not return null here.
			if (vehicle.getNickName().equals("")) {
				tv01.setText(vehicle.getVin());
			}else{
				tv01.setText(TextChangeUtil.firstCapText(vehicle.getNickName()));
			}
			tv02.setLayoutParams(constraintParams);
			// The position tag identifies the vehicle row; in this class vehicle rows get no touch
			// listener.
			rowView.setTag(position);
			return rowView;
		}else{
			ProfileItem pi = mDataList.get(position);
			String value = null;
			// A failed lookup is printed and leaves value null.
			try
			{
				value = mObject.getProperty(pi.getValueTag());
			} catch (RSAException e)
			{
				
				e.printStackTrace();
			}
			View rowView = null;		
			if (pi.isReadonly())
			{

				rowView = mInflater.inflate(R.layout.row_label_label_style, null);
				TextView tv01 = (TextView) rowView.findViewById(R.id.tv01);
				
				tv01.setText(pi.getName());
				tv01.setOnTouchListener(onTouchListener);
				TextView tv02 = (TextView) rowView.findViewById(R.id.tv02);
				tv02.setHintTextColor(context.getResources().getColor(R.color.textGray));
				tv02.setTextColor(context.getResources().getColor(R.color.blackColor));
				// A read-only value is shown as it is; a null value is not shown and the property
				// is set to "".
				if (value != null)
				{
					tv02.setText(value);
				} 
				else
				{
					try
					{
						// A failed write is only printed; the row is still returned.
						mObject.setProperty(pi.getValueTag(), "");
					} catch (RSAException e)
					{
						e.printStackTrace();
					}
				}
				tv02.setOnTouchListener(onTouchListener);
				rowView.setTag(pi.getValueTag());
			} 
			else
			{

				// Only the exact type Phone gets the phone number layout; every other editable
				// type uses the plain edit layout.
				if (pi.getType().equals("Phone"))
				{
					rowView = mInflater.inflate(R.layout.row_label_phonenum_style, null);
					phoneEditOrNormalEditForView(rowView, pi, value, true);
				} else
				{
					rowView = mInflater.inflate(R.layout.row_label_edit_style, null);
					phoneEditOrNormalEditForView(rowView, pi, value, false);
				}
			}
			return rowView;
		}
	}

	private void phoneEditOrNormalEditForView(
			View rowView,ProfileItem pi,String value,Boolean isPhoneEdit) {
		TextView tv = (TextView) rowView.findViewById(R.id.tv);
		tv.setText(pi.getName());
		if (isPhoneEdit)
		{
			PhoneNumberEdit et = (PhoneNumberEdit) rowView.findViewById(R.id.et);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(pi.getMaxlength());
			et.setFilters(FilterArray);
			if (pi.getType().equals("Alphanumeric"))
			{
				et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			} else if (pi.getType().equals("Phone"))
			{
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				// This replaces the earlier filter array, keeping the length limit and adding the
				// number-only filter.
				et.setFilters(new InputFilter[] {FilterArray[0],InputFilterFactory.createNumberInputFilter()});
			} else if (pi.getType().equals("Email"))
			{
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (pi.getType().equals("Numeric"))
			{
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			et.setHint(pi.getHintText());
			et.setHintTextColor(context.getResources().getColor(R.color.textGray));
			et.setText(value);
			et.setTag(pi.getValueTag());
			et.setOnFocusChangeListener(onFocusChangeListener);
			et.setOnTouchListener(onTouchListener);
			// Unlike the plain edit branch, the phone branch sets both the label and field text
			// black.
			et.setTextColor(context.getResources().getColor(R.color.blackColor));
			tv.setTextColor(context.getResources().getColor(R.color.blackColor));
			if (et instanceof EditText)
			{
				// Name-like tags display with a first capital and Vin in all capitals; other tags
				// keep the default display.
				if (et.getTag().equals("Name")
						|| et.getTag().equals("Street")
						|| et.getTag().equals("City")
						|| et.getTag().equals("PersonNickName")
						|| et.getTag().equals("NickName"))
				{
					et.setTransformationMethod(new FirstCapTransformationMethod());
				} 
				else if (et.getTag().equals("Vin"))
				{
					et.setTransformationMethod(new AllCapTransformationMethod());
				}
			}

		} 
		else
		{
			EditText et = (EditText) rowView.findViewById(R.id.et);
			if (pi.getType().equals("Alphanumeric"))
			{
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			} else if (pi.getType().equals("Phone"))
			{
				et.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (pi.getType().equals("Email"))
			{
				// Added before setText, so loading the value also triggers it once.
				et.addTextChangedListener(new HTCEditTextFix(et));
				et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_CLASS_TEXT);
			} else if (pi.getType().equals("Numeric"))
			{
				et.setInputType(InputType.TYPE_CLASS_NUMBER);

			}
			et.setHint(pi.getHintText());
		
			et.setHintTextColor(context.getResources().getColor(R.color.textGray));
			et.setText(value);
			et.setTag(pi.getValueTag());
			et.setOnFocusChangeListener(onFocusChangeListener);
			et.setOnTouchListener(onTouchListener);
			if (et instanceof EditText)
			{
				if (et.getTag().equals("Name")
						|| et.getTag().equals("Street")
						|| et.getTag().equals("City")
						|| et.getTag().equals("PersonNickName")
						|| et.getTag().equals("NickName"))
				{
					et.setTransformationMethod(new FirstCapTransformationMethod());
				} 
				else if (et.getTag().equals("Vin"))
				{
					et.setTransformationMethod(new AllCapTransformationMethod());
				}
			}
		}

		// The row carries the same value tag as its field, so either view yields the item's tag.
		rowView.setTag(pi.getValueTag());
	}
	
	/*
	 * Puts an empty white span at the cursor on every text change of the email field.
	 */
	private class HTCEditTextFix implements TextWatcher {

		private EditText mEditText;

		public HTCEditTextFix(EditText et) {
			mEditText = et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Adds one more span per change, starting and ending at the change offset.
			mEditText.getText().setSpan(
					new ForegroundColorSpan(Color.WHITE), start,
					start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

	}
	
	

	public OnFocusChangeListener getOnFocusChangeListener()
	{
		return onFocusChangeListener;
	}

	/**
	 * Read by getView when rows are built, so set it before the list shows rows.
	 */
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener)
	{
		this.onFocusChangeListener = onFocusChangeListener;
	}

	public OnTouchListener getOnTouchListener()
	{
		return onTouchListener;
	}

	public void setOnTouchListener(OnTouchListener onTouchListener)
	{
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Empty here; NewAddressAdapter overrides it, also with an empty body.
	 */
	public void setTransforFactory(TransforMethodFactory transformationFactory){
		
	}
}
