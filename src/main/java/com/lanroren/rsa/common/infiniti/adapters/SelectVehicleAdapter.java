/*
 * Adapts a list of string maps, one per vehicle, to rows that show the vehicle's nickname, or its
 * VIN when the nickname is empty. Rows are recycled through convertView, with a ViewHolder stored
 * in each row's tag so the text view lookup happens once per inflated row.
 */
package com.lanroren.rsa.common.infiniti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectVehicleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> vehicleList;

	public SelectVehicleAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.vehicleList = list;
	}

	@Override
	public int getCount() {
		return vehicleList.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview, view = null;

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.list_selvehicle_style, null);
			holder = new ViewHolder();
			holder.textHeadItem = (TextView) rowview
					.findViewById(R.id.listItem);
			view = rowview;
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Each map must hold a non-null selectList_nickName; an empty one shows the selectList_vin
		// value instead.
		String nickname = vehicleList.get(position).get("selectList_nickName");
		if (nickname.equals("")) {
			nickname = vehicleList.get(position).get("selectList_vin");
		}
		holder.textHeadItem.setText(nickname);
		// Setting the tag on every call, reuse included, is what lets the else branch read the
		// holder back later.
		view.setTag(holder);

		return view;
	}

	class ViewHolder {
		private TextView textHeadItem;
	}
}
