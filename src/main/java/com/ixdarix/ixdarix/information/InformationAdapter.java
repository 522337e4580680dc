/*
 * Backs a list of events with a list of maps, each holding a "title" string and a "date" Calendar,
 * and turns each map into a row showing its 1-based number, the title and a date formatted by the
 * saved language setting. Rows are reused: a newly inflated row gets an InformationListitem holder
 * stored as its tag, and a recycled row takes that holder back from the tag. Callers replace the
 * data with setData and must then call notifyDataSetChanged themselves.
 */
package com.ixdarix.ixdarix.information;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InformationAdapter extends BaseAdapter {
	
    /**
     * Must be an Activity, since getView casts it to one to get the layout inflater.
     */
    private Context mContext;
    private ArrayList<HashMap<String, Object>> informationList;
    
    public InformationAdapter(Context context) {
        mContext = context;
        // Starts empty, so getCount returns 0 and the list shows nothing before any data arrives.
        informationList = new ArrayList<HashMap<String, Object>>();
    }
    
    /**
     * Keeps the given list itself rather than a copy; nothing is redrawn until the caller notifies
     * the adapter.
     */
    public void setData(ArrayList<HashMap<String, Object>> _informationList) {
    	informationList = _informationList;
	}
    
	@Override
	public int getCount() {
		return informationList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return informationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		
		InformationListitem viewCache;
		
		// convertView is null when the list has no row to recycle; only then is the layout
		// inflated and a new holder made.
		if (rowView == null) {
			
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			
		    rowView = inflater.inflate(R.layout.information_listitem, null);
		    
		    viewCache = new InformationListitem(rowView);
		    rowView.setTag(viewCache);
		    
		} else {
		    viewCache = (InformationListitem) rowView.getTag();
		}
		
		ViewGroup informationListitemView = viewCache.getInformationListitemView();
		TextView informationListitemNumberLabel = viewCache.getInformationListitemNumberLabel();
		TextView informationListitemTitleLabel = viewCache.getInformationListitemTitleLabel();
		TextView informationListitemDateLabel = viewCache.getInformationListitemDateLabel();
		
		// Set Data //
		
		HashMap<String, Object> information = getItem(position);
		
		// Rows are numbered from 1, so position 0 shows "1".
		informationListitemNumberLabel.setText(""+(position+1));
		informationListitemTitleLabel.setText((String) information.get("title"));
		
		Calendar calendar = (Calendar) information.get("date");
		SharedPreferences settings = mContext.getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		// Language 0, which is also the default when nothing was saved, picks the year/month/day
		// string-resource format; any other value picks the English month-day-year order.
		int language = settings.getInt("language", 0);
		
		String dateText;
		
		int month = calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so January (0) is shown as 1.
		month++;
		
		if(language == 0){
			dateText = ""+calendar.get(Calendar.YEAR)+mContext.getString(R.string.Year)+month+mContext.getString(R.string.Month)+calendar.get(Calendar.DAY_OF_MONTH)+mContext.getString(R.string.Day);
		} else {
			// This branch passes the 0-based Calendar month to DateUtility.convertEngMonth, not
			// the incremented value.
			dateText = ""+DateUtility.convertEngMonth(calendar.get(Calendar.MONTH))+" "+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.YEAR);
		}
		
		informationListitemDateLabel.setText(dateText);
		
		// Set Background //
		
		if(position%2 == 0){
			informationListitemView.setBackgroundColor(Color.rgb(255, 245, 202));
		} else {
			informationListitemView.setBackgroundColor(Color.rgb(255, 250, 230));
		}
		
		return rowView;
	}

}
