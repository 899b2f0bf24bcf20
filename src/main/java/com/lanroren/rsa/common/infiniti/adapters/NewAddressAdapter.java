/*
 * Builds list rows either for vehicles or for profile items whose values come from an RSAObject,
 * and turns the next button on or off as the address fields change. getView picks the vehicle
 * branch whenever a vehicle list is set; otherwise it inflates a read-only label row or an
 * editable row that phoneEditOrNormalEditForView configures from the item's type and value tag.
 * EditTextEndWatcher instances attached to those rows write into the shared street, city, state
 * and zip fields, and each text change rechecks all four to style and enable mNextTextView.
 * Listeners must be set before rows are built, because getView hands them to each new view as it
 * is created.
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

/**
 * Profile list adapter that also tracks the street, city, state and zip
 * fields and enables the next button once all of them are filled.
 */

@SuppressLint("SimpleDateFormat")
public class NewAddressAdapter extends ProfileListViewAdapt {
	/**
	 * These fields repeat the parent's names and hide them, so the methods here read and write
	 * this class's copies, not the ones the parent constructor fills.
	 */
	protected LayoutInflater mInflater = null;

	/**
	 * Like onTouchListener, this is handed to each view when getView builds it, so rows built
	 * before a later set keep the old listener.
	 */
	protected OnFocusChangeListener onFocusChangeListener = null;

	protected OnTouchListener onTouchListener = null;

	protected List<ProfileItem> mDataList;

	protected RSAObject mObject;

	protected Context context;

	public static final int VEHICLE_LIST_TAG = 100;
	
	/**
	 * Null when built with the vehicle constructor; only the profile branch creates watchers that
	 * touch it.
	 */
	private TextView mNextTextView;

	protected List<Vehicle> mVehicleList;

	/**
	 * Latest text seen by any watcher for each tag, shared by all rows of this adapter; each stays
	 * null until that field's text first changes.
	 */
	private String mStreet = null;
	private String mCity = null;
	private String mState = null;
	private String mZip = null;
	
	/**
	 * The super call fills the parent's hidden fields, so the same values are then stored again in
	 * this class's own fields.
	 */
	public NewAddressAdapter(Context context, ArrayList<ProfileItem> list,
			RSAObject object, TextView nextTextView) {
		super(context, list, object);
		mNextTextView=nextTextView;
		mDataList = list;
		mObject = object;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Leaves mDataList, mObject and mNextTextView null, so only vehicle rows are produced.
	 */
	public NewAddressAdapter(Context context, ArrayList<Vehicle> vehicleList,
			Boolean isVehicleList) {
		super(context, vehicleList, isVehicleList);

		mVehicleList = vehicleList;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the vehicle list only; nothing here notifies the attached list view, so the caller
	 * must refresh it.
	 */
	public void ProfileListViewAdaptForVehicle(ArrayList<Vehicle> vehicleList) {

		mVehicleList = vehicleList;
	}

	@Override
	public int getCount() {
		// One of the two lists must be non-null; profile data wins here, while getView checks the
		// vehicle list first.
		if (mDataList != null) {
			return mDataList.size();
		} else {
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
	public View getView(int position, View convertView,
			final ViewGroup parentView) {

		// if the data is vehicle list
		if (mVehicleList != null) {

			final Vehicle vehicle = mVehicleList.get(position);

			// A new row is inflated on each call and convertView is ignored, so each call also
			// attaches listeners to fresh views.
			final View rowView = mInflater.inflate(R.layout.row_vehicles_label,
					null);
			ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,
					ConstraintLayout.LayoutParams.MATCH_PARENT);
			final TextView tv02 = (TextView) rowView.findViewById(R.id.tv02);
			final TextView tv01 = (TextView) rowView.findViewById(R.id.tv01);

			// A nickname of "" shows the VIN instead, e.g. nickname "" with VIN ABC shows ABC;
			// getNickName must not return null here.
			if (vehicle.getNickName().equals("")) {
				tv01.setText(vehicle.getVin());
			} else {
				tv01.setText(TextChangeUtil.firstCapTextChange(vehicle
						.getNickName()));
			}
			tv02.setLayoutParams(constraintParams);
			tv02.setOnTouchListener(onTouchListener);
			tv01.setOnTouchListener(onTouchListener);
			// Vehicle rows are tagged with their position, profile rows with their value tag.
			rowView.setTag(position);
			return rowView;
		} else {
			ProfileItem pi = mDataList.get(position);
			String value = null;
			// If the lookup throws, the trace is printed and value stays null, so the field is
			// shown empty.
			try {
				value = mObject.getProperty(pi.getValueTag());
			} catch (RSAException e) {

				e.printStackTrace();
			}
			View rowView = null;
			// Read-only items get a label pair; the rest get the phone layout when the type is
			// exactly Phone and the plain edit layout otherwise.
			if (pi.isReadonly()) {

				rowView = mInflater.inflate(R.layout.row_label_label_style,
						null);
				TextView tv01 = (TextView) rowView.findViewById(R.id.tv01);

				tv01.setText(pi.getName());
				tv01.setOnTouchListener(onTouchListener);
				tv01.setTextColor(context.getResources().getColor(
						R.color.blackColor));

				TextView tv02 = (TextView) rowView.findViewById(R.id.tv02);
				tv02.setHintTextColor(context.getResources().getColor(
						R.color.textGray));
				tv02.setText(value);
				// The tag must be set before the watcher is built, because EditTextEndWatcher
				// reads it in its constructor; setText already ran, so the loaded value is
				// recorded only once the text changes.
				tv02.setTag(pi.getValueTag());
				tv02.addTextChangedListener(new EditTextEndWatcher(tv02));
				tv02.setOnTouchListener(onTouchListener);
				rowView.setTag(pi.getValueTag());
			} else {
				if (pi.getType().equals("Phone")) {
					rowView = mInflater.inflate(
							R.layout.row_label_phonenum_style, null);
					phoneEditOrNormalEditForView(rowView, pi, value, true);
				} else {
					rowView = mInflater.inflate(R.layout.row_label_edit_style,
							null);
					phoneEditOrNormalEditForView(rowView, pi, value, false);
				}
			}
			return rowView;
		}
	}

	private void phoneEditOrNormalEditForView(View rowView, ProfileItem pi,
			String value, Boolean isPhoneEdit) {
		TextView tv = (TextView) rowView.findViewById(R.id.tv);
		tv.setText(pi.getName());
		if (isPhoneEdit) {
			PhoneNumberEdit et = (PhoneNumberEdit) rowView.findViewById(R.id.et);
			InputFilter[] FilterArray = new InputFilter[1];
			// The length limit comes from the item's maxlength, e.g. 10 allows at most ten
			// characters.
			FilterArray[0] = new InputFilter.LengthFilter(pi.getMaxlength());
			et.setFilters(FilterArray);
			if (pi.getType().equals("Alphanumeric")) {
				et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			} else if (pi.getType().equals("Phone")) {
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				// For Phone the filter array is replaced by a pair, keeping the length limit
				// beside the number-only filter.
				et.setFilters(new InputFilter[] { FilterArray[0],
						InputFilterFactory.createNumberInputFilter() });
			} else if (pi.getType().equals("Email")) {
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (pi.getType().equals("Numeric")) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			et.setHint(pi.getHintText());
			et.setHintTextColor(context.getResources().getColor(
					R.color.textGray));
			et.setText(value);
			et.setTag(pi.getValueTag());
			et.setOnFocusChangeListener(onFocusChangeListener);
			et.setOnTouchListener(onTouchListener);
			if (et instanceof EditText) {
				// Name-like tags display with a first capital and Vin in all capitals; in this
				// phone branch only Zip gets the address watcher.
				if (et.getTag().equals("Name") || et.getTag().equals("Street")
						|| et.getTag().equals("City")
						|| et.getTag().equals("PersonNickName")
						|| et.getTag().equals("NickName")) {
					et.setTransformationMethod(new FirstCapTransformationMethod());
				} else if (et.getTag().equals("Vin")) {
					et.setTransformationMethod(new AllCapTransformationMethod());
				}else if(et.getTag().equals("Zip")){
					et.addTextChangedListener(new EditTextEndWatcher(et));
				}
			}

		} else {
			EditText et = (EditText) rowView.findViewById(R.id.et);
			if (pi.getType().equals("Alphanumeric")) {
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			} else if (pi.getType().equals("Phone")) {
				et.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (pi.getType().equals("Email")) {
				// Added before the value is set, so loading the text also fires this watcher once.
				et.addTextChangedListener(new HTCEditTextFix(et));
				et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_CLASS_TEXT);
			} else if (pi.getType().equals("Numeric")) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			et.setHint(pi.getHintText());
			et.setHintTextColor(context.getResources().getColor(
					R.color.textGray));
			et.setText(value);
			et.setTag(pi.getValueTag());
			et.setOnFocusChangeListener(onFocusChangeListener);
			et.setOnTouchListener(onTouchListener);
			if (et instanceof EditText) {
				// Zip is in this list, so it gets a first-capital display as well as the watcher;
				// State is not, so an editable State field is never tracked and only a read-only
				// State row feeds mState.
				if (et.getTag().equals("Name") || et.getTag().equals("Street")
						|| et.getTag().equals("City")
						|| et.getTag().equals("PersonNickName")
						|| et.getTag().equals("NickName")
						|| et.getTag().equals("Zip")) {
					et.setTransformationMethod(new FirstCapTransformationMethod());
					// Attached after setText, so a pre-filled value counts toward the check only
					// after the user changes the text.
					et.addTextChangedListener(new EditTextEndWatcher(et));
				} else if (et.getTag().equals("Vin")) {
					et.setTransformationMethod(new AllCapTransformationMethod());
				}
			}
		}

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
			// Each change adds another span, starting and ending at the change offset.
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

	public OnFocusChangeListener getOnFocusChangeListener() {
		return onFocusChangeListener;
	}

	public void setOnFocusChangeListener(
			OnFocusChangeListener onFocusChangeListener) {
		this.onFocusChangeListener = onFocusChangeListener;
	}

	public OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}

	public void setOnTouchListener(OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Records the text of the field it watches into the outer address fields and restyles
	 * mNextTextView after every change.
	 */
	private class EditTextEndWatcher implements TextWatcher {

		private String mTag;

		public EditTextEndWatcher(View view) {
			// The tag is read once here, so the view's tag must already be set; a null tag throws.
			mTag = view.getTag().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Street, City and State match exactly and Zip ignores case; any other tag leaves the
			// four fields as they are but still reruns the check.
			if(mTag.equals("Street")){
				mStreet=s.toString();
			}else if(mTag.equals("City")){
				mCity=s.toString();
			}else if(mTag.equals("State")){
				mState=s.toString();
			}else if(mTag.equalsIgnoreCase("Zip")){
				mZip=s.toString();
			}
			
			
			 // Example: Street "1 Main", City "Town", State "" and Zip "12345" fails on State, so
			 // the button turns white on gray and is disabled.
			 if(isAllFilled(mStreet, mCity, mState, mZip)){
				mNextTextView.setTextColor(context.getResources().getColor(R.color.blackColor));
				mNextTextView.setBackgroundResource(R.drawable.border_corner);
				mNextTextView.setEnabled(true);
			}else{
				mNextTextView.setTextColor(context.getResources().getColor(R.color.whiteColor));
				mNextTextView.setBackgroundResource(R.color.borderGray);
				mNextTextView.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
	
		}

		
		/**
		 * The check uses only the arguments passed in, not the outer fields.
		 */
		public boolean isAllFilled(String street,String city,String state,String zip){
			// Only null and "" count as empty; a value of a single space counts as filled.
			return street!=null&&!street.equals("")&&
					city!=null&&!city.equals("")&&
					state!=null&&!state.equals("")&&
					zip!=null&&!zip.equals("");
		}
	}

	@Override
	public void setTransforFactory(TransforMethodFactory transforFactory) {
		
	}
}
