/*
 * Lists events fetched from the server and opens a detail screen for the one tapped. onCreateView
 * sets up an empty InformationAdapter and queues a request with NetworkManager; the reply arrives
 * through the NetworkInterface callbacks, where analysisJson turns it into row maps holding the
 * title, the parsed date and the event's own JSON text. A successful reply with at least one event
 * is also saved to a file, and a failed request fills the list from that saved file instead.
 */
package com.ixdarix.ixdarix.information;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.FileManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment implements NetworkInterface{
	
	private ListView informationListView;
	/**
	 * Shared between onCreateView, the row click listener and both network callbacks.
	 */
	private InformationAdapter adapter;
	
	public static InformationFragment newInstance(int num) { 
		InformationFragment f = new InformationFragment(); 
		
		Bundle args = new Bundle(); 
		args.putInt("num", num); 
		f.setArguments(args); 
		
		return f; 
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.information_layout, container, false);
		
		// Get ID //
		
		Button backBtn = (Button) view.findViewById(R.id.backBtn);
		Button homeBtn = (Button) view.findViewById(R.id.homeBtn);
		
		informationListView = (ListView) view.findViewById(R.id.informationListView);
		
		// Set ListView //
		
		adapter = new InformationAdapter(getActivity());
        informationListView.setAdapter(adapter);
        informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Each row map keeps its whole event object as text under "eventJsonText", and the
				// detail fragment parses it again.
				InformationDetailFragment mFragment = InformationDetailFragment.newInstance((String) adapter.getItem(position).get("eventJsonText"));
		        
				FragmentTransaction ft = getFragmentManager().beginTransaction();
		         
				// Four animations: enter and exit for this change, then enter and exit for the
				// reverse when the back stack is popped.
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
		         
		        ft.replace(R.id.contentFragment3, mFragment, "INFORMATION");
		        // Putting this on the back stack is what lets the detail screen's back button
		        // return to the list.
		        ft.addToBackStack(null);
		        ft.commit();
			}
		});
        
        // Button Event //
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Runs on every view creation, so coming back from a detail screen rebuilds the view and
		// fetches the list again.
		downloadData();
		
		return view;
	}

	private void downloadData(){
		
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.INFORMATION;
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		SharedPreferences settings = getActivity().getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		int language = settings.getInt("language", 0);
		
		String lang;
		// Language 0 asks for "zh" content and any other value for "en", matching the date formats
		// the adapter picks.
		if(language == 0){
			lang = "zh";
		} else {
			lang = "en";
		}
		
		postParams.add(new BasicNameValuePair("lang", lang));
		postParams.add(new BasicNameValuePair("device", "iphone"));
		
		networkJob.postParams = postParams;
		
		networkJob.requestMethod = 1;
		// Both callbacks check this tag and ignore jobs that carry any other one.
		networkJob.tag = "INFORMATION";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	/**
	 * Returns an empty list when the text is not a JSON object with an "event" array. If an event
	 * fails partway, the rows built before it are kept and the rest are dropped: a bad date in the
	 * third event returns two rows.
	 */
	private ArrayList<HashMap<String, Object>> analysisJson(String jsonText){
		
		ArrayList<HashMap<String, Object>> informationList = new ArrayList<HashMap<String,Object>>();
		
		try {
			
			JSONObject orignalJSONObject = new JSONObject(jsonText);
			JSONArray eventArray = orignalJSONObject.getJSONArray("event");

			for(int i = 0; i < eventArray.length(); i++){
				
				HashMap<String, Object> information = new HashMap<String, Object>();
				
				JSONObject eventObject = eventArray.getJSONObject(i);
				
				String title = eventObject.getString("title");
				
				information.put("title", title);
				information.put("eventJsonText", eventObject.toString());
				
				Date date = new Date();
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        // Each event needs a "date" in year-month-day form; without one the loop stops
		        // with the rows built so far.
		        date = sdf.parse(eventObject.getString("date"));
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(date.getTime());
				
				information.put("date", calendar);
				
				informationList.add(information);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return informationList;
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		
		if(networkJob.tag.equals("INFORMATION")){
			
			Log.e("INFORMATION", new String(networkJob.receiveData));
			
			// Rows are rebuilt from the reply bytes decoded with the platform default charset.
			adapter.setData(analysisJson(new String(networkJob.receiveData)));
			adapter.notifyDataSetChanged();
			
			FileManager fileManager = FileManager.getInstance();
			
	        // Skipped when the fragment is no longer attached, since writing needs the activity
	        // context, and when the reply gave no events, so a bad reply keeps the last good copy.
	        if(getActivity() != null && adapter.getCount() > 0){
	        	fileManager.writeFile("INFORMATION.json", networkJob.receiveData, getActivity());
	        }
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		if(networkJob.tag.equals("INFORMATION")){
			
			FileManager fileManager = FileManager.getInstance();
			if(getActivity() != null){
				byte[] cacheFile = fileManager.readFile("INFORMATION.json", getActivity());
				if(adapter != null){
				
					adapter.setData(analysisJson(new String(cacheFile)));
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
