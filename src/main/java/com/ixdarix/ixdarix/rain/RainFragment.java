/*
 * Shows the list of rain podcasts, fetched from the server and played in the YouTube standalone
 * player. onCreateView builds the list and its RainAdapter, then queues a request through
 * NetworkManager. The manager reports back through didCompleteNetworkJob or didFailNetworkJob,
 * matched by the "RAIN" tag. A successful reply is parsed into entry maps, shown and saved to
 * RAIN.json; a failed request falls back to parsing that saved copy. The stored language setting
 * chooses both the requested language and the date format the adapter shows.
 */
package com.ixdarix.ixdarix.rain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.FileManager;
import com.ixdarix.ixdarix.tools.YouTubeDeveloperKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RainFragment extends Fragment implements NetworkInterface{
	
	private ListView rainListView;
	RainAdapter rainAdapter;

	/**
	 * Stores num in the arguments bundle under "num", so it is kept when the system recreates the
	 * fragment.
	 */
	public static RainFragment newInstance(int num) {
        RainFragment f = new RainFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		 View view = inflater.inflate(R.layout.rain_layout, container, false);
		 
		Button backBtn = (Button)view.findViewById(R.id.backBtn);
		Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
		rainListView = (ListView) view.findViewById(R.id.rainListView);
		
		// The adapter is created before downloadData runs, since both network callbacks write into
		// it.
		rainAdapter = new RainAdapter(this.getActivity());
		rainListView.setAdapter(rainAdapter);
		
		
		// Back and home both just finish the host activity.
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
		
		rainListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String youtubeLink = (String)((HashMap<String,Object>)rainAdapter.getItem(position)).get("youtube");
				
				// The video ID is the link's v parameter, or a short link's last path segment. For
				// example, "...watch?v=abc123&t=5" and "http://youtu.be/abc123" give "abc123".
				Uri link = Uri.parse(youtubeLink);
				String videoID = link.getQueryParameter("v") != null ? link.getQueryParameter("v") : link.getLastPathSegment();
				
				Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), YouTubeDeveloperKey.DEVELOPER_KEY, videoID, 0, true, false);
				// If no intent is returned, the tap does nothing.
				if (intent != null)
				{
					if (canResolveIntent(intent))
					{
						startActivityForResult(intent, 1);
					} 
					else
					{
						// Could not resolve the intent - must need to install or update the YouTube API service.
						YouTubeInitializationResult.SERVICE_MISSING
								.getErrorDialog(getActivity(), 2).show();
					}
				}
			}
		});
		
		downloadData();
		return view;
	}
	
	/**
	 * True only when at least one installed activity can handle the intent, which tells whether
	 * the YouTube player service is present.
	 */
	private boolean canResolveIntent(Intent intent)
	{
		List<ResolveInfo> resolveInfo = this.getActivity().getPackageManager().queryIntentActivities(intent , 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}
	
	/**
	 * Builds a job whose single "lang" parameter is "zh" for language setting 0 and "en" for any
	 * other value, then queues it; the result arrives later on one of the callbacks.
	 */
	private void downloadData()
	{
		
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.RAIN;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		SharedPreferences settings = this.getActivity().getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		int language = settings.getInt("language", 0);
		String lang;
		
		if(language == 0)
			lang = "zh";
		else
			lang = "en";
		
		postParams.add(new BasicNameValuePair("lang" ,lang));
		networkJob.postParams = postParams;
		networkJob.requestMethod = 1;
		// The callbacks below act only on jobs carrying this tag.
		networkJob.tag = "RAIN";
		
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}
	
	/**
	 * Expects an object whose "podcast" array holds entries with "title", "youtube" and a
	 * "dr_date" of the form yyyy-MM-dd. Each date becomes a Calendar set to local midnight of that
	 * day.
	 */
	private ArrayList<HashMap<String,Object>> analysisJson(String jsonText)
	{
		ArrayList<HashMap<String,Object>> rainList = new ArrayList<HashMap<String,Object>>();
		try {
			JSONObject jsonRoot = new JSONObject(jsonText);
			JSONArray podcastArray = jsonRoot.getJSONArray("podcast");
			
			// An error stops the loop but keeps what was already added. If the third entry lacks
			// "youtube" or has a bad date, the first two are returned; text that is not valid JSON
			// gives an empty list.
			for(int i=0;i<podcastArray.length();i++)
			{
				JSONObject podcast = podcastArray.getJSONObject(i);
				HashMap<String,Object> rain = new HashMap<String,Object>();
				rain.put("title", podcast.getString("title"));
				rain.put("youtube", podcast.getString("youtube"));
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date rainDate = sdf.parse(podcast.getString("dr_date"));
			    
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(rainDate.getTime());
				
				rain.put("Date", calendar);
				
				rainList.add(rain);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rainList;
	}
	
	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		if(networkJob.tag.equals("RAIN"))
		{
			// receiveData holds the raw reply bytes, decoded here with the platform default
			// charset.
			rainAdapter.setData(analysisJson(new String(networkJob.receiveData)));
			rainAdapter.notifyDataSetChanged();
			FileManager fileManager = FileManager.getInstance();
			// The activity is null if the fragment detached before the response arrived. A reply
			// that gave no entries is not saved, so a bad reply keeps the last good copy.
			if(this.getActivity() != null && rainAdapter.getCount() > 0)
				fileManager.writeFile("RAIN.json", networkJob.receiveData, this.getActivity());
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		// Falls back to the copy saved by the last successful reply.
		if(networkJob.tag.equals("RAIN"))
		{
			if(this.getActivity() != null)
			{
				FileManager fileManager = FileManager.getInstance();
				byte[] cacheFile = fileManager.readFile("RAIN.json", this.getActivity());
				
				rainAdapter.setData(analysisJson(new String(cacheFile)));
				rainAdapter.notifyDataSetChanged();
			}
		}
	}
}
