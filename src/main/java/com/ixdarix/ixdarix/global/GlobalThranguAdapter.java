/*
 * Feeds a ListView from a list of maps, showing each entry's "location" string in a row with
 * alternating background shades. setData swaps the backing list by reference without notifying, so
 * the caller must call notifyDataSetChanged afterwards. The context must be an Activity because
 * getView casts it to get an inflater.
 */
package com.ixdarix.ixdarix.global;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalThranguAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HashMap<String,Object>> globalList;
			
	public GlobalThranguAdapter(Context context) {
		mContext = context;
		globalList = new ArrayList<HashMap<String,Object>>();
	}
	

	/**
	 * The list is kept as given, not copied, so later changes to it appear on the next redraw.
	 */
	public void setData(ArrayList<HashMap<String,Object>> _globalList) {
		globalList = _globalList;
	}


	@Override
	public int getCount() {
		return globalList.size();
	}

	@Override
	public Object getItem(int pos) {
		return globalList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		GlobalThranguListitem viewCache;
		 // A recycled row already carries its GlobalThranguListitem in the tag, so views are
		 // looked up only once per inflated row.
		 if(rowView == null) {
			 LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			 rowView = inflater.inflate(R.layout.global_thrangu_listitem, null);
			 viewCache = new GlobalThranguListitem(rowView);
			 rowView.setTag(viewCache);
		 }else{
			 viewCache = (GlobalThranguListitem) rowView.getTag();
		 }
		 ViewGroup globalThranguListitemView = viewCache.getGlobalThranguListitemView();
		 TextView globalThranguListitemNameLabel = viewCache.getGlobalThranguListitemNameLabel();
		
		 // Each entry must hold a String or null under "location"; any other type throws
		 // ClassCastException here.
		 globalThranguListitemNameLabel.setText((String)((HashMap<String,Object>) getItem(position)).get("location"));
		
		 // Alternating row colours
		 if(position %2 == 0){
			globalThranguListitemView.setBackgroundColor(Color.rgb(255, 245, 202));
		 }else{
			globalThranguListitemView.setBackgroundColor(Color.rgb(255, 250, 230));
		 }
		 
		return rowView;
	}

}
