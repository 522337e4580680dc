/*
 * Shows one event in full, built from the event JSON text that newInstance puts in the fragment's
 * arguments. onCreateView parses that text with analysisJson into a map, loads the thumbnail
 * through the shared ImageLoader, formats the start and end dates by the saved language and writes
 * the title, time range, venue and description as HTML into a WebView. The back button pops the
 * fragment back stack, the home button finishes the activity, and the calendar button parses the
 * dates again and hands an edit intent to CalendarController. The map field is filled in
 * onCreateView and read later by the calendar button's listener.
 */
package com.ixdarix.ixdarix.information;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdarix.ixdarix.R;
import com.ixdarix.ixdarix.tools.CalendarController;
import com.ixdarix.ixdarix.tools.DateUtility;
import com.ixdarix.ixdarix.tools.ImageLoader.DownloadBitmap;
import com.ixdarix.ixdarix.tools.ImageLoader.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailFragment extends Fragment{
	
	private WebView informationWebView;
	/**
	 * Set once in onCreateView; the calendar button's listener reads it when clicked.
	 */
	private HashMap<String, Object> information;

	/**
	 * The JSON text travels in the arguments bundle, so it is still there when the fragment is
	 * recreated.
	 */
	public static InformationDetailFragment newInstance(String jsonText) { 
		InformationDetailFragment f = new InformationDetailFragment(); 

		Bundle args = new Bundle(); 
		args.putString("json", jsonText); 
		f.setArguments(args); 

		return f; 
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.information_detail_layout, container, false);
		
		// Get ID //
		
		Button backBtn = (Button) view.findViewById(R.id.backBtn);
		Button homeBtn = (Button) view.findViewById(R.id.homeBtn);
		Button addCalBtn = (Button) view.findViewById(R.id.addCalBtn);
		
		ImageView informationImageView = (ImageView) view.findViewById(R.id.informationImageView);
		
		informationWebView = (WebView) view.findViewById(R.id.informationWebView);
		
		// Get Data //
		
		String jsonText = getArguments().getString("json"); 
		
		information = analysisJson(jsonText);
		
		// The thumbnail request is sized to the thumbnail dimension resource in pixels, and the
		// loading cover is shown until the image arrives.
		int mImageThumbSize = getActivity().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		
		ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
		DownloadBitmap bitmap = new DownloadBitmap();
		bitmap.imageview = informationImageView;
		bitmap.Url = (String) information.get("thumbnail");
		bitmap.imageSize = mImageThumbSize;
		bitmap.defaultImage = R.drawable.loadingcover;
		imageLoader.DisplayImage(bitmap);
		
		SharedPreferences settings = getActivity().getSharedPreferences("Ixdarix_laguage", Context.MODE_PRIVATE);
		int language = settings.getInt("language", 0);
		
		// Both dates start at the current time and keep it if parsing fails; because both parses
		// share one try block, a bad event_start also leaves event_end at now.
		Date startDate = new Date();
		Date endDate = new Date();
		
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			startDate = sdf.parse((String) information.get("event_start"));
			endDate = sdf.parse((String) information.get("event_end"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startDate.getTime());
		
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endDate.getTime());
		
		String startDateText;
		String endDateText;
		
		// The increment is used only by the language-0 text; the English text passes the 0-based
		// month to DateUtility.
		int startMonth = startCalendar.get(Calendar.MONTH);
		startMonth++;
		int endMonth = endCalendar.get(Calendar.MONTH);
		endMonth++;
		
		if(language == 0){
			startDateText = ""+startCalendar.get(Calendar.YEAR)+getActivity().getString(R.string.Year)+startMonth+getActivity().getString(R.string.Month)+startCalendar.get(Calendar.DAY_OF_MONTH)+getActivity().getString(R.string.Day);
			endDateText = ""+endCalendar.get(Calendar.YEAR)+getActivity().getString(R.string.Year)+endMonth+getActivity().getString(R.string.Month)+endCalendar.get(Calendar.DAY_OF_MONTH)+getActivity().getString(R.string.Day);
		} else {
			startDateText = ""+DateUtility.convertEngMonth(startCalendar.get(Calendar.MONTH))+" "+startCalendar.get(Calendar.DAY_OF_MONTH)+" "+startCalendar.get(Calendar.YEAR);
			endDateText = ""+DateUtility.convertEngMonth(endCalendar.get(Calendar.MONTH))+" "+endCalendar.get(Calendar.DAY_OF_MONTH)+" "+endCalendar.get(Calendar.YEAR);
		}
		
		String detail = (String) information.get("description");
		
		// Turn the site address in the description into a link
		if(detail.indexOf("www.sample-org.example/en_default.html") >= 0){
			detail = detail.replace("www.sample-org.example/en_default.html", "<a href=\"http://www.sample-org.example/en_default.html/\" >www.sample-org.example/en_default.html</a>");
		} else if(detail.indexOf("www.sample-org.example") >= 0){
			detail = detail.replace("www.sample-org.example", "<a href=\"http://www.sample-org.example/\" >www.sample-org.example</a>");
		}
		
		// The description already carries <br/> line breaks from analysisJson plus any link markup
		// added above.
		String webContent = "<html>" +
				"<body style=\"margin-top:10px; margin-left:10px; margin-right:10px;color:#603813\">";
		
		webContent += "<p style=\"font-size:18px;\">"+information.get("title")+"</p>";
		
		webContent += "<table cellspacing=\"0px\" border=\"0px\" width=\"100%\" style=\"font-size:14px;\" >" +
						"<tr><td valign=\"top\" width=\"25%\">"+getActivity().getString(R.string.Time)+"</td><td valign=\"top\" width=\"1%\">:</td>" +
								"<td width=\"74%\" align=\"justify\">"+startDateText+" - "+endDateText+"</td></tr>"+
						"<tr><td valign=\"top\" width=\"25%\">"+getActivity().getString(R.string.Venue)+"</td><td valign=\"top\" width=\"1%\">:</td>" +
								"<td width=\"74%\" align=\"justify\">"+information.get("location")+"</td></tr>"+
						"<tr><td valign=\"top\" width=\"25%\">"+getActivity().getString(R.string.Details)+"</td><td valign=\"top\" width=\"1%\">:</td>" +
								"<td width=\"74%\" align=\"justify\">"+detail+"</td></tr>"+
						"</table>";
		
		webContent += "</body></html>";
		
		Log.e("webContent", webContent);
		
		// Matches the darker row shade used in the list.
		informationWebView.setBackgroundColor(Color.rgb(255, 245, 202));
		// The page is supplied as a string with empty base and history URLs rather than fetched.
		informationWebView.loadDataWithBaseURL("", webContent, "text/html", "utf-8", "");
		
		// Button Event //
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the list, which put this transaction on the back stack when it opened
				// the detail screen.
				getFragmentManager().popBackStack();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the hosting activity rather than going back one fragment.
				getActivity().finish();
			}
		});
		
		addCalBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Context context = getActivity();
				CalendarController calendarController = new CalendarController(context);
				
		        // Parses the dates again instead of reusing the ones from onCreateView, with the
		        // same fallback to the current time on failure.
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date startDate = new Date();
				Date endDate = new Date();
				
				try {
					startDate = dateFormat.parse((String) information.get("event_start"));
					endDate = dateFormat.parse((String) information.get("event_end"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// ACTION_EDIT with the event item type asks a calendar app to open a prefilled
				// new-event screen; it reads title, description, eventLocation, and beginTime and
				// endTime in epoch milliseconds.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", (String) information.get("title"));
				// The stored description has <br/> for the web view; the calendar gets its line
				// breaks back, and not the added link.
				intent.putExtra("description", ((String) information.get("description")).replace("<br/>", "\n"));
				intent.putExtra("eventLocation", (String) information.get("location"));
				// The pattern has no time part, so both times are midnight of their dates in the
				// device's default time zone.
				intent.putExtra("beginTime", startDate.getTime());
				intent.putExtra("endTime", endDate.getTime());
				calendarController.addCalendar(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * A missing event field reads as "" (a missing date then stays at the current time). Only a
	 * missing "title" or "0" throws, and then the returned map is empty.
	 */
	private HashMap<String, Object> analysisJson(String jsonText){
		
		HashMap<String, Object> information = new HashMap<String, Object>();
		
		try {
			
			JSONObject eventObject = new JSONObject(jsonText);

			// The title comes from the outer object; every other field comes from the nested
			// object under "0".
			String title = eventObject.getString("title");
			
			JSONObject eventDetail = eventObject.getJSONObject("0");
			
			String event_start = eventDetail.optString("event_start");
			String event_end = eventDetail.optString("event_end");
			String subject = eventDetail.optString("subject");
			String location = eventDetail.optString("location");
			String description = eventDetail.optString("description");
			String thumbnail = eventDetail.optString("thumbnail");
			
			// Done before storing, so every reader of "description" gets the HTML form with <br/>
			// breaks.
			description = description.replace("\n", "<br/>");
			
			information.put("title", title);
			information.put("event_start", event_start);
			information.put("event_end", event_end);
			information.put("subject", subject);
			information.put("location", location);
			information.put("description", description);
			information.put("thumbnail", thumbnail);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return information;
	}
}
