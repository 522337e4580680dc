/*
 * Shows the contact entries of one location, parsed from a JSON string given at creation, under a
 * header with the location name, plus a telephone overlay. onCreateView builds the list and
 * adapter and then parses the JSON, which also fills the header label, so the label must be found
 * before analysisJson runs. The adapter calls showTelView when a number is tapped. The overlay's
 * dial button then reads the number back from the label, and its close button hides the overlay
 * again.
 */
package com.ixdarix.ixdarix.global;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalThranguDetailFragment extends Fragment{
	private ListView gThranguDetailListView;
	private TextView globalCountryNameLabel;
	private GlobalThranguDetailAdapter adapter;
	
	private TextView dialDialogLabel;
	private ViewGroup contactTelView;
	private Button telViewDailBtn;
	private Button closeTelViewBtn;

	/**
	 * The whole JSON text is kept as a string argument and parsed again each time the view is
	 * created.
	 */
	public static GlobalThranguDetailFragment newInstance(String eventJsonText) {
		GlobalThranguDetailFragment f = new GlobalThranguDetailFragment();

        Bundle args = new Bundle();
        args.putString("jsonText", eventJsonText);
        f.setArguments(args);

        return f;
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.global_thrangu_detail_layout, container, false);
		
		// Inflated with no parent and added as a ListView header, so it scrolls with the entries
		// and is not counted in the adapter's positions.
		View headerView = inflater.inflate(R.layout.global_thrangu_detail_header, null);
		
		Button backBtn = (Button)view.findViewById(R.id.backBtn);
		Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
		
		globalCountryNameLabel = (TextView)headerView.findViewById(R.id.globalCountryNameLabel);
		
		gThranguDetailListView = (ListView)view.findViewById(R.id.gThranguDetailListView);

		// The header is added before setAdapter, which older ListView versions require.
		gThranguDetailListView.addHeaderView(headerView);
		
		adapter = new GlobalThranguDetailAdapter(this);
		gThranguDetailListView.setAdapter(adapter);
		
		contactTelView = (ViewGroup)view.findViewById(R.id.contactTelView);
		dialDialogLabel = (TextView)view.findViewById(R.id.dialDialogLabel);
		telViewDailBtn = (Button)view.findViewById(R.id.telViewDailBtn);
		closeTelViewBtn = (Button)view.findViewById(R.id.closeTelViewBtn);
		
		String jsonText = getArguments().getString("jsonText");
		Log.e("jsonText",jsonText);
		adapter.setData(analysisJson(jsonText));
		adapter.notifyDataSetChanged();
		
		// Overlay swallows touches so the list beneath stays inactive
		contactTelView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		
		});
		
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				// Back pops this fragment off the back stack, while home ends the whole activity.
				getFragmentManager().popBackStack();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				getActivity().finish();
			}
		});
		
		telViewDailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number dialled is whatever showTelView last placed in the label.
				Uri uri = Uri.parse("tel:"+dialDialogLabel.getText().toString());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i); 
			}
		});
		
		closeTelViewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hiddenTelView();
			}
		});
		
		return view;
	}
	
	/**
	 * Sets the number first so the overlay never appears showing the previous entry's text.
	 */
	public void showTelView(String tel){
		dialDialogLabel.setText(tel);
		contactTelView.setVisibility(View.VISIBLE);
		
	}
	
	public void hiddenTelView(){
		contactTelView.setVisibility(View.GONE);		
	}
	
	// Entries are stored under the keys "0", "1", ... until one is missing
	private ArrayList<HashMap<String,Object>> analysisJson(String jsonText){
		ArrayList<HashMap<String,Object>> globalList = new ArrayList<HashMap<String,Object>>();
		try{
			JSONObject eventObject = new JSONObject(jsonText);
		
			String location = eventObject.getString("location");
			globalCountryNameLabel.setText(location);
			
			int size = 0;
			while (eventObject.has(""+size)) {
				JSONObject event = eventObject.getJSONObject("" + size);
				
				HashMap<String,Object> global = new HashMap<String,Object>();
				
				if (event.has("site")) {
					global.put("site", event.getString("site"));
				}
				if (event.has("address")) {
					global.put("address", event.getString("address"));
				}
				if (event.has("phone")) {
					global.put("phone", event.getString("phone"));
				}
				if (event.has("email")) {
					global.put("email", event.getString("email"));
				}
				if (event.has("website")) {
					global.put("website", event.getString("website"));
				}	
				if (event.has("fax")) {
					global.put("fax", event.getString("fax"));
				}	
				globalList.add(global);
		        size++;
		      }
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return globalList;

	}
}
