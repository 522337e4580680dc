/*
 * Lists podcast entries fetched from the server. onCreateView builds the list and adapter and then
 * calls downloadData, which queues a job tagged WATER through NetworkManager. The manager reports
 * back through didCompleteNetworkJob or didFailNetworkJob. Success parses the reply with
 * analysisJson into the adapter and caches the raw bytes in WATER.json, while failure reparses
 * that cached file. Tapping a row opens the entry's YouTube playlist when some app can handle it.
 * The adapter is created before the job is queued, so the callbacks always find it.
 */
package com.ixdarix.ixdarix.water;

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
import android.widget.Button;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.Network.NetworkInterface;
import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;
import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterFragment extends Fragment implements NetworkInterface {
	private ListView waterListView;
	private WaterAdapter adapter;

	public static WaterFragment newInstance(int num) {
		WaterFragment f = new WaterFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// Arguments kept in the bundle are restored when the framework re-creates the fragment.
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.water_layout, container, false);
		Button backBtn = (Button) view.findViewById(R.id.backBtn);
		Button homeBtn = (Button) view.findViewById(R.id.homeBtn);

		waterListView = (ListView) view.findViewById(R.id.waterListView);
		adapter = new WaterAdapter(getActivity());
		waterListView.setAdapter(adapter);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and home both just close the host activity.
				getActivity().finish();
			}
		});

		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		waterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String youtubeLink = (String) adapter.getItem(position).get("youtube");
				// The link's list parameter, so "...?list=PLabc&index=2" gives "PLabc"; a link
				// without one gives no intent, and the row opens nothing.
				String playListID = Uri.parse(youtubeLink).getQueryParameter("list");

				Intent intent = playListID == null ? null : YouTubeIntents.createOpenPlaylistIntent(getActivity(), playListID);
				if (intent != null) {
					// If no activity can take the intent, an error dialog with request code 2 is
					// shown instead.
					if (canResolveIntent(intent)) {
						startActivity(intent);
					} else {
						// Could not resolve the intent - must need to install
						// or update the YouTube API service.
						YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 2).show();
					}
				}

			}
		});

		// A fresh download is queued each time the view is created.
		downloadData();

		return view;
	}

	private void downloadData() {
		NetworkJob networkJob = new NetworkJob();
		networkJob.networkInterface = this;
		networkJob.url = NetworkAddress.WATER;
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Ixdarix_laguage",
				getActivity().MODE_PRIVATE);
		// A missing preference reads as 0, giving "zh". Any other stored value gives "en".
		int inputLanguage = sharedPrefs.getInt("language", 0);
		String lang;
		if (inputLanguage == 0) {
			lang = "zh";
		} else {
			lang = "en";
		}
		postParams.add(new BasicNameValuePair("lang", lang));
		postParams.add(new BasicNameValuePair("device", "iphone"));
		networkJob.postParams = postParams;
		networkJob.requestMethod = 1;
		// The callbacks compare this tag to pick out this job's result.
		networkJob.tag = "WATER";
		NetworkManager manager = NetworkManager.getInstance();
		manager.addJob(networkJob);
	}

	private ArrayList<HashMap<String, Object>> analysisJson(String jsonText) {
		ArrayList<HashMap<String, Object>> waterList = new ArrayList<HashMap<String, Object>>();
		// A JSONException stops parsing at the failing entry but keeps the entries already read. A
		// reply without a "podcast" array therefore yields an empty list.
		try {
			JSONObject result = new JSONObject(jsonText);

			JSONArray podcastArray = result.getJSONArray("podcast");
			for (int i = 0; i < podcastArray.length(); i++) {
				JSONObject podcast = podcastArray.getJSONObject(i);
				HashMap<String, Object> water = new HashMap<String, Object>();
				water.put("title", podcast.getString("title"));
				// Each field is required, so one missing key ends the loop at that entry.
				water.put("type", podcast.getInt("type"));
				water.put("thumbnail_url", podcast.getString("thumbnail_url"));
				water.put("podcast_url", podcast.getString("podcast_url"));
				water.put("youtube", podcast.getString("youtube"));

				waterList.add(water);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return waterList;
	}

	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		// True when at least one installed activity matches the intent.
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		if (networkJob.tag.equals("WATER")) {
			// The list is refreshed before the attachment check, but the raw reply is saved only
			// while an activity is attached, and only when it gave entries, so a bad reply keeps
			// the last good copy.
			adapter.setData(analysisJson(new String(networkJob.receiveData)));
			adapter.notifyDataSetChanged();

			FileManager fileManager = FileManager.getInstance();
			if (getActivity() != null && adapter.getCount() > 0) {
				fileManager.writeFile("WATER.json", networkJob.receiveData, getActivity());
			}
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
		if (networkJob.tag.equals("WATER")) {
			FileManager fileManager = FileManager.getInstance();
			// With no attached activity the cache is not read and the list is left as it was.
			if (getActivity() != null) {
				byte[] cacheFile = fileManager.readFile("WATER.json", getActivity());
				adapter.setData(analysisJson(new String(cacheFile)));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
