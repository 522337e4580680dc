/*
 * Shows a list of entries loaded from the server and opens a detail screen for the entry that is
 * tapped. onCreateView builds the list and its adapter, then calls downloadData, which queues a
 * POST job on the shared NetworkManager with this fragment as its callback. On success,
 * didCompleteNetworkJob parses the reply's "event" array into maps, gives them to the adapter and
 * writes the raw bytes to a cache file. On failure, didFailNetworkJob parses that cache file
 * instead. The adapter field is shared by the click listener and both callbacks, and it is
 * assigned before the job is queued.
 */
package com.ixdarix.ixdarix.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.FileManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalThranguFragment extends Fragment implements NetworkInterface {
    private ListView globalThranguListView;
    
    /**
     * Assigned in onCreateView before downloadData is called, so both network callbacks find it
     * already set.
     */
    GlobalThranguAdapter globalThranguAdapter;
    
    private ProgressBar loadingProgressBar;
    
    public static GlobalThranguFragment newInstance(int num) {
        GlobalThranguFragment f = new GlobalThranguFragment();
        
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.global_thrangu_layout, container, false);

        Button backBtn = (Button)view.findViewById(R.id.backBtn);
        Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
        
        globalThranguListView = (ListView)view.findViewById(R.id.globalThranguListView);
        loadingProgressBar = (ProgressBar)view.findViewById(R.id.loadingProgressBar);
        
        globalThranguAdapter = new GlobalThranguAdapter(getActivity());
        globalThranguListView.setAdapter(globalThranguAdapter);
        
        globalThranguListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is a map built by analysisJson, so "eventJsonText" holds that entry's
                // complete JSON object as text, and the detail screen gets the whole entry without
                // a second request.
                HashMap<String, Object> thisEventMap = (HashMap<String, Object>)globalThranguAdapter.getItem(position);
                String eventJsonText = (String)thisEventMap.get("eventJsonText");
                
                GlobalThranguDetailFragment mFragment = GlobalThranguDetailFragment.newInstance(eventJsonText);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The four animations are, in order, enter and exit for this transaction and enter
                // and exit when it is popped, so pressing back plays the reverse slide.
                ft.setCustomAnimations(R.anim.slide_in_left,
                                       R.anim.slide_out_right,
                                       R.anim.slide_in_right,
                                       R.anim.slide_out_left);
                ft.replace(R.id.contentFragment8, mFragment);
                // Putting the transaction on the back stack makes the system back key return to
                // this list instead of leaving the activity.
                ft.addToBackStack("AA");
                ft.commit();
            }
        });
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both buttons finish the host activity rather than popping fragments, so they
                // leave the whole screen even while a detail fragment is showing.
                getActivity().finish();
            }
        });
        
        homeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        downloadData();
        
        return view;
    }
    
    
    private void downloadData() {
        NetworkJob networkJob = new NetworkJob();
        networkJob.networkInterface = this;
        networkJob.url = NetworkAddress.GLOBAL_THRANGU;
        
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        SharedPreferences preferences = getActivity().getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
        // A missing preference reads as 0, so the default is Chinese: a stored 0 sends lang=zh,
        // while 1 or any other value sends lang=en.
        int language = preferences.getInt("language", 0);
        
        String lang = null;
        
        if (language == 0) {
            lang = "zh";
        }
        else {
            lang = "en";
        }
        
        postParams.add(new BasicNameValuePair("lang", lang));
        
        networkJob.postParams = postParams;
        networkJob.requestMethod = 1;
        
        // Both callbacks compare against this exact tag, and a reply carrying any other tag is
        // ignored.
        networkJob.tag = "GLOBAL_THRANGU";
        
        NetworkManager manager = NetworkManager.getInstance();
        // The reply does not come back here; it arrives later through didCompleteNetworkJob or
        // didFailNetworkJob.
        manager.addJob(networkJob);
    }
    
    
    /**
     * Expects an object with an "event" array whose elements each have a "location" string. A
     * JSONException stops the loop and returns the entries already collected: if the third of five
     * events has no "location", the list holds the first two. Text that is not valid JSON, or that
     * has no "event" array, gives an empty list.
     */
    private ArrayList<HashMap<String, Object>> analysisJson(String jsonText) {
        ArrayList<HashMap<String, Object>> globalList = new ArrayList<HashMap<String,Object>>();
        try {
            JSONObject obj = new JSONObject(jsonText);
            JSONArray eventArray = obj.getJSONArray("event");
            
            for (int i = 0; i < eventArray.length(); i++) {
                HashMap<String, Object> global = new HashMap<String, Object>();
                JSONObject eventObject = eventArray.getJSONObject(i);
                String location = eventObject.getString("location");
                global.put("location", location);
                // Keeps the full object as text, not just the location, because the item click
                // passes it unchanged to the detail fragment.
                global.put("eventJsonText", eventObject.toString());
                globalList.add(global);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return globalList;
    }


    @Override
    public void didCompleteNetworkJob(NetworkJob networkJob) {
        if (networkJob.tag.equals("GLOBAL_THRANGU")) {
            loadingProgressBar.setVisibility(View.GONE);
            // new String(byte[]) decodes the reply with the platform default charset, and the same
            // decoding is applied to the cached bytes in the failure path.
            globalThranguAdapter.setData(analysisJson(new String(networkJob.receiveData)));
            // The adapter only receives a new list, so it must be notified for the ListView to
            // redraw.
            globalThranguAdapter.notifyDataSetChanged();
            
            // The fragment can be detached before the response arrives, so the cache write is
            // skipped when there is no activity, and when the reply gave no entries, so a bad
            // reply keeps the last good copy.
            if (getActivity() != null && globalThranguAdapter.getCount() > 0) {
                FileManager fileManager = FileManager.getInstance();
                fileManager.writeFile("GlobalThrangu.json", networkJob.receiveData, getActivity());
            }
        }
    }


    @Override
    public void didFailNetworkJob(NetworkJob networkJob) {
        if (networkJob.tag.equals("GLOBAL_THRANGU")) {
            loadingProgressBar.setVisibility(View.GONE);
            if (getActivity() != null) {
                FileManager fileManager = FileManager.getInstance();
                // This file is written only after a successful reply that parsed to at least one
                // entry, so it holds the last list that was shown successfully.
                byte[] cacheFile = fileManager.readFile("GlobalThrangu.json", getActivity());
                globalThranguAdapter.setData(analysisJson(new String(cacheFile)));
                globalThranguAdapter.notifyDataSetChanged();
                // The cached list and the error message are shown together, so the user sees older
                // data along with a notice that the refresh failed.
                Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
  
}
