/*
 * Builds the YouTube tab's view: it inflates the layout, sets up the WebView and starts loading
 * the channel address from NetworkAddress, then wires the Back and Home buttons. All of this
 * happens in onCreateView, so each time the view is created again the page load starts again.
 */
package com.ixdarix.ixdarix.youtube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.R;

/**
 * The YouTube tab: the channel page in a WebView.
 */
public class YoutubeWebFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.youtube_layout, container, false);
		Button backBtn = (Button)view.findViewById(R.id.backBtn);
		Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
		WebView youtubeWebView = (WebView)view.findViewById(R.id.youtubeWebView);

		// The channel page needs JavaScript, and its links and redirects stay in this view
		// instead of leaving for the browser.
		youtubeWebView.getSettings().setJavaScriptEnabled(true);
		youtubeWebView.setWebViewClient(new WebViewClient());
		// Loading runs asynchronously; the view is returned before the page has arrived.
		youtubeWebView.loadUrl(NetworkAddress.YOUTUBE_CHANNEL);

		// Back and Home both finish the host activity.
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// getActivity() is read when the button is clicked, not when the listener is
				// wired.
				getActivity().finish();
			}
		});

		homeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				getActivity().finish();
			}
		});

		return view;
	}

}
