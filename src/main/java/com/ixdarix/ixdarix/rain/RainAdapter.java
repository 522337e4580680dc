/*
 * Backs a list of rain podcast entries, each a map with "title", "youtube" and "Date" keys,
 * turning each entry into a row of the rain_listitem layout. The adapter starts empty. setData
 * swaps in a new list, and the caller must then call notifyDataSetChanged for the list to redraw.
 * getView reuses recycled rows through a RainListitem cache kept in the row's tag, fills in the
 * number, title and date, and wires the row's button to open the entry's link.
 */
package com.ixdarix.ixdarix.rain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RainAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it to one to get a layout inflater.
	 */
	private Context mContext;
	
	private ArrayList<HashMap<String,Object>> rainList;
	
	public RainAdapter(Context context)
	{
		mContext = context;
		rainList = new ArrayList<HashMap<String,Object>>();
	}
	
	/**
	 * Replaces the list reference without copying it or notifying observers.
	 */
	public void setData(ArrayList<HashMap<String,Object>> _rainList)
	{
		rainList = _rainList;
	}
	
	public int getCount() {
        return rainList.size();
    }

    public Object getItem(int position) {
        return rainList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View v = convertView;
        RainListitem viewCache;
        
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // view cache is attached as the tag; a recycled row already carries its cache.
        if(v == null)
        {
        	LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
    		v = inflater.inflate(R.layout.rain_listitem, null);
    		viewCache = new RainListitem(v);
    		v.setTag(viewCache);
        }
        else
        {
       	 viewCache = (RainListitem)v.getTag();
        }
        
        ViewGroup rainListitemView = viewCache.getRainListitemView();
		TextView rainListitemNumberLabel = viewCache.getRainListitemNumberLabel();
		TextView rainListitemNameLabel = viewCache.getRainListitemNameLabel();
		TextView rainListitemDateLabel = viewCache.getRainListitemDateLabel();
		Button rainListfeeBtn = viewCache.getRainListfeeBtn();
        
        final HashMap<String,Object> rain = (HashMap<String,Object>)getItem(position);
        
        // Numbers rows from one, so position 0 shows "1".
        rainListitemNumberLabel.setText(""+(position+1));
        rainListitemNameLabel.setText((String)rain.get("title"));
        
        Calendar calendar = (Calendar)rain.get("Date");
        SharedPreferences settings = mContext.getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		// Language 0 gives the year-month-day form with suffix strings, so 2015-03-07 shows
		// "2015", Year, "3", Month, "7", Day. Calendar.MONTH counts from zero, hence the +1. Any
		// other value gives DateUtility's month text, then the day, then the year.
		int language = settings.getInt("language", 0);
		String dateText;
		int month = calendar.get(Calendar.MONTH)+1;
		
		if(language == 0)
			dateText = calendar.get(Calendar.YEAR)+mContext.getString(R.string.Year)+month+mContext.getString(R.string.Month)+calendar.get(Calendar.DAY_OF_MONTH)+mContext.getString(R.string.Day);
		else
			dateText = DateUtility.convertEngMonth(calendar.get(Calendar.MONTH))+" "+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.YEAR);
        
        rainListitemDateLabel.setText(dateText);
        
        rainListfeeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String youtubeLink = (String)rain.get("youtube");
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink));
				mContext.startActivity(browserIntent);
				
			}
		});
        
        // Alternates shading; even positions, starting with the first row, get the deeper yellow.
        if(position % 2 == 0)
        {
       	 rainListitemView.setBackgroundColor(Color.rgb(255, 245, 202));
        }
        else
        {
       	 rainListitemView.setBackgroundColor(Color.rgb(255, 250, 230));
        }
    	 
         return v;
    }

}
