/*
 * Renders one card-like row per contact entry, each a map with optional keys "site", "address",
 * "phone", "fax", "email" and "website". It is built with its GlobalThranguDetailFragment, whose
 * activity supplies the inflater and whose showTelView is called when a phone number is tapped.
 * Because rows are recycled, getView sets every field's text and visibility on each call. It also
 * uses the position to decide whether the row shows the top decoration, the separator line or the
 * bottom decoration.
 */
package com.ixdarix.ixdarix.global;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalThranguDetailAdapter extends BaseAdapter{
	private Context mContext;
	private GlobalThranguDetailFragment mFragment;
	private ArrayList<HashMap<String,Object>> thranguDetailList;
			
	public GlobalThranguDetailAdapter(GlobalThranguDetailFragment fragment) {
		// getActivity is read once here, so the adapter must be constructed while the fragment is
		// attached, as onCreateView does.
		mContext = fragment.getActivity();
		mFragment = fragment;
		thranguDetailList = new ArrayList<HashMap<String,Object>>();
	}
	

	/**
	 * Replaces the list by reference; the ListView redraws only after notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String,Object>> _thranguDetailList) {
		thranguDetailList = _thranguDetailList;
	}


	@Override
	public int getCount() {
		return thranguDetailList.size();
	}

	@Override
	public Object getItem(int pos) {
		return thranguDetailList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		GlobalThranguDetailListitem viewCache;
		 if(rowView == null) {
			 LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			 rowView = inflater.inflate(R.layout.global_thrangu_detail_listitem, null);
			 viewCache = new GlobalThranguDetailListitem(rowView);
			 rowView.setTag(viewCache);
		 }else{
			 viewCache = (GlobalThranguDetailListitem) rowView.getTag();
		 }
		 
		 TextView gThranguListitemNameLabel = viewCache.getGlobalThranguListitemNameLabel();
		 TextView gThranguListitemAddressLabel = viewCache.getGlobalThranguListitemAddressLabel();
		 TextView gThranguListitemTelLabel = viewCache.getGlobalThranguListitemTelLabel();
		 TextView gThranguListitemFaxLabel = viewCache.getGlobalThranguListitemFaxLabel();
		 TextView gThranguListitemEmailLabel = viewCache.getGlobalThranguListitemEmailLabel();
		 TextView gThranguListitemWebsiteLabel = viewCache.getGlobalThranguListitemWebsiteLabel();
		 
		 TableRow gThranguListitemAddressTableRow = viewCache.getGlobalThranguListitemAddressTableRow();
		 TableRow gThranguListitemTelTableRow = viewCache.getGlobalThranguListitemTelTableRow();
		 TableRow gThranguListitemFaxTableRow = viewCache.getGlobalThranguListitemFaxTableRow();
		 TableRow gThranguListitemEmailLabelTableRow = viewCache.getGlobalThranguListitemEmailLabelTableRow();
		 TableRow gThranguListitemWebsiteTableRow = viewCache.getGlobalThranguListitemWebsiteTableRow();
		 
		 ImageView gThranguListitemHeadBG = viewCache.getGlobalThranguListitemHeadBG();
		 ImageView gThranguListitemfootBG = viewCache.getGlobalThranguListitemfootBG();
		 ImageView tableLine = viewCache.getTableLine();
		
		 final HashMap<String,Object> globalDetail = (HashMap<String,Object>)getItem(position);
		 
		 // An empty name is set when "site" is absent, so a recycled row never keeps the previous
		 // entry's name.
		 if(globalDetail.get("site") != null){
			 gThranguListitemNameLabel.setText((String)globalDetail.get("site"));
		 }else{
			 gThranguListitemNameLabel.setText("");
		 }
		 // Each optional field follows the same rule: when present, its table row is shown and its
		 // text set; when absent, the whole row is hidden. Both branches are needed because a
		 // recycled row may arrive in either state.
		 if(globalDetail.get("address") != null){
			 gThranguListitemAddressTableRow.setVisibility(View.VISIBLE);
			 gThranguListitemAddressLabel.setText((String)globalDetail.get("address"));
		 }else{
			 gThranguListitemAddressTableRow.setVisibility(View.GONE);
		 }
		 if(globalDetail.get("fax") != null){
			 gThranguListitemFaxTableRow.setVisibility(View.VISIBLE);
			 gThranguListitemFaxLabel.setText((String)globalDetail.get("fax"));			 
		 }else{
			 gThranguListitemFaxTableRow.setVisibility(View.GONE);
		 }
		 if(globalDetail.get("phone") != null){
			 gThranguListitemTelTableRow.setVisibility(View.VISIBLE);
			 gThranguListitemTelLabel.setText((String)globalDetail.get("phone"));			 
		 }else{
			 gThranguListitemTelTableRow.setVisibility(View.GONE);
		 }
		 if(globalDetail.get("email") != null){
			 gThranguListitemEmailLabelTableRow.setVisibility(View.VISIBLE);
			 gThranguListitemEmailLabel.setText((String)globalDetail.get("email"));			 
		 }else{
			 gThranguListitemEmailLabelTableRow.setVisibility(View.GONE);
		 }
		 if(globalDetail.get("website") != null){
			 gThranguListitemWebsiteTableRow.setVisibility(View.VISIBLE);
			 gThranguListitemWebsiteLabel.setText((String)globalDetail.get("website"));			 
		 }else{
			 gThranguListitemWebsiteTableRow.setVisibility(View.GONE);
		 }
		 
		 // The listener is set again on every bind so it captures this position's map, which means
		 // a recycled row offers the current entry's number, not an older one.
		 gThranguListitemTelLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFragment.showTelView((String)globalDetail.get("phone"));
			}
		 });
		 
		 
		// Positions here count only adapter entries, not the ListView header. With three entries,
		// row 0 shows the head decoration and no separator, rows 1 and 2 show the separator, and
		// row 2 also shows the foot. A single entry shows both head and foot and no separator.
		if(position == 0){
			tableLine.setVisibility(View.GONE);
			gThranguListitemHeadBG.setVisibility(View.VISIBLE);
			
		}else{
			tableLine.setVisibility(View.VISIBLE);
			gThranguListitemHeadBG.setVisibility(View.GONE);
		}
		
		int footersPosition = getCount() - 1;
		if(position == footersPosition){
			gThranguListitemfootBG.setVisibility(View.VISIBLE);
		}else{
			gThranguListitemfootBG.setVisibility(View.GONE);
		}
		 
		return rowView;
	}

}
