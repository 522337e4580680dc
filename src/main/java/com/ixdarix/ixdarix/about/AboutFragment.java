/*
 * Shows an about screen: the view inflates a layout, fills a WebView with HTML assembled from five
 * string resources, and wires two buttons that both close the hosting activity.
 */
package com.ixdarix.ixdarix.about;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ixdarix.ixdarix.R;

public class AboutFragment extends Fragment {
	// newInstance constructor for creating fragment with arguments
	public static AboutFragment newInstance(int num) {
		AboutFragment f= new AboutFragment();
		Bundle args = new Bundle();
		// The number is stored in the fragment's arguments under the key "num", so it is kept when
		// the system recreates the fragment.
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.about_layout, container, false);
		Button backBtn= (Button)view.findViewById(R.id.backBtn);
		Button homeBtn= (Button)view.findViewById(R.id.homeBtn);
		WebView aboutWebView= (WebView) view.findViewById(R.id.aboutWebView);
		// The WebView background is set in code to match the page's light backdrop behind the
		// brown text colour in the HTML body style.
		aboutWebView.setBackgroundColor(Color.rgb(255, 245, 202));

		String webContent_1= getString(R.string.ABOUT_CONTENT_1);
		String webContent_2= getString(R.string.ABOUT_CONTENT_2);
		String webContent_3= getString(R.string.ABOUT_CONTENT_3);
		String webContent_4= getString(R.string.ABOUT_CONTENT_4);
		String webContent_5= getString(R.string.ABOUT_CONTENT_5);

		// The first string goes in a large bold serif cell beside the second, the third and fourth
		// become justified paragraphs, and the fifth is appended as it stands; the resources are
		// inserted without escaping, so any markup they contain is rendered.
		String webContent= "<Body  style=\"margin-right:18px; margin-left:15px; color:#603813\">"+
				"<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" >" + 
				"<tr>"+
				"<td valign=\"top\">"+
				"<p style=\"font-weight:bold; font-size: 41px; font-family:serif;\">"+webContent_1+"</p></td>" +
				"<td ><p align=\"justify\" style=\"margin-left:5px;font-size: 15px;\">"+webContent_2+"</p></td>" +
				"</tr></table>" +
				"<p align=\"justify\" style=\"margin-top:-5px;font-size: 15px;\" >"+
				webContent_3 +"</p>"+
				"<p align=\"justify\" style=\"margin-top:-0px;font-size: 15px;\">"+
				webContent_4 +"</p>"+
				webContent_5 +
				"</Body>";
		// An empty base URL and history URL are used because the page is built entirely from
		// inline strings.
		aboutWebView.loadDataWithBaseURL("", webContent, "text/html", "utf-8", "");
		
		// Both buttons close the whole hosting activity rather than popping this fragment, relying
		// on the fragment still being attached when the click arrives.
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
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
