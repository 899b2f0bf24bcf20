/*
 * Shows the state names from the state_elements string array as a list and returns the tapped one
 * to the caller. onCreateEqually sets up the toolbar, tags the screen for analytics, loads the
 * array and binds it through the inner ForListAdapter, which fills one row per state with its
 * name. A tap puts the state name under value_state and its index under stateItem in the result
 * intent, sets RESULT_OK and finishes. mathState looks up the index of mStateStr in the same
 * array.
 */
package com.lanroren.rsa.common.infiniti.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.exception.RSAException;

/**
 * Lists the states and returns the selected one
 */

public class StateActivity extends BaseActivity {
    /**
     * Must be loaded before the adapter is set, because getCount and getView read it; list
     * positions index it directly.
     */
    private String[] mStateArray = null;
	private ListView mListView;
	private StateActivity.ForListAdapter mAdapter;
	private int mStateTag=-1;// To determine selected or not
	private String mStateStr;
	@Override
    public void onCreateEqually(Bundle savedInstanceState) throws RSAException {
        super.onCreateEqually(savedInstanceState);
        setContentView(R.layout.colorlist);
		Toolbar toolbar =  findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(getString(R.string.state_title));
		localyticsSession.open();
		localyticsSession.tagScreen("State List Screen");
		localyticsSession.upload();
        /**
         * Load the state names.
         */
        mStateArray = getResources().getStringArray(R.array.state_elements);
        //Initial ListView and adapter
        mListView = findViewById(R.id.List);
        mAdapter = new ForListAdapter(this);
        mListView.setAdapter(mAdapter);

        /**
         * add listener for listView.
         */
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                   if(mStateTag!=-1){
                		// getChildAt counts only the rows currently attached to the list, so it
                		// can return null for a position that is not on screen.
                		View vp=parent.getChildAt(mStateTag);
                		if(vp!=null){
                			ConstraintLayout ll=vp.findViewById(R.id.statell);
                		}
                	}
                	
                	Intent intent=new Intent();
                  	Bundle data=new Bundle();
                  	// The caller gets both the name and its index in state_elements; the index is
                  	// only meaningful while the array resource keeps its order.
                  	data.putString("value_state",mStateArray[position]);
                  	data.putInt("stateItem", position);
                  	intent.putExtras(data);
                  	setResult(Activity.RESULT_OK,intent);
                  	StateActivity.this.finish();
                }
            	
            });
        
        
        
	}

    /**
     *match corresponding state in listView.
     *@return index of mStateStr in mStateArray, or -1
     */
    public int mathState(){
		// Linear search with an exact, case-sensitive match that returns the first matching index.
		// It returns -1 for an empty mStateStr or no match, and mStateStr must be non-null because
		// equals is called on it. Example: with the array {A, B, C} and mStateStr "B", the loop
		// returns 1 at i=1.
		int rtnInt=-1;
		if(mStateStr.equals("")){
			return rtnInt;
		}else{
			for (int i=0;i<mStateArray.length;i++){				
				String str=mStateArray[i];
				if(mStateStr.equals(str)){
					rtnInt=i;
					return rtnInt;
				}				
			}
		}
		return rtnInt;

	}

    /**
     * class holder
     */
    class HHolder {
        ConstraintLayout  vView; 
        TextView vTitle;
    }

    /**
     * ForListAdapter
     */
    public class ForListAdapter extends BaseAdapter {

       
        LayoutInflater inflater;
        /**
         * A single field that each getView call overwrites; each row keeps its own holder through
         * setTag.
         */
        HHolder holder;
		
		private Context mContext;
		public ForListAdapter(Context context){
			mContext=context;
		}

        @Override
        public int getCount() {
            // One row per state name.
            return mStateArray.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is the position itself, boxed, not the state name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	inflater = LayoutInflater.from(mContext);
            // A recycled row is reused as it is and only a new row is inflated; a new holder is
            // still created and tagged on every bind.
            if (convertView == null) {
                // Inflated with no parent, so the root layout params in the row XML are not
                // applied and the list's defaults are used instead.
                convertView =inflater.inflate(R.layout.list_row_statestyle, null);	
            }
            holder = new HHolder();
            holder.vView =convertView.findViewById(R.id.statell); 
            holder.vTitle= convertView.findViewById(R.id.stateItem);
            holder.vTitle.setText(mStateArray[position]); 
            convertView.setTag(holder);
            return convertView;
        }
    }

}
