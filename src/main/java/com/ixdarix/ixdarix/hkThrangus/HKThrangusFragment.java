/*
 * Builds a static text screen from string resources. onCreateView inflates the layout, wraps
 * resource strings in HTML body and paragraph markup, loads the results into two WebViews, and
 * makes both the back and home buttons finish the host activity. The only state it holds is in the
 * created views.
 */
package com.ixdarix.ixdarix.hkThrangus;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ixdarix.ixdarix.R;

public class HKThrangusFragment extends Fragment{

    public static HKThrangusFragment newInstance(int num) {
        HKThrangusFragment f = new HKThrangusFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hkthrangus_layout, container, false);

        Button backBtn = (Button)view.findViewById(R.id.backBtn);
        Button homeBtn = (Button)view.findViewById(R.id.homeBtn);

        WebView hkThrangusWebView = (WebView)view.findViewById(R.id.hkThrangusWebView);
        WebView hkThrangusWebView2 = (WebView)view.findViewById(R.id.hkThrangusWebView2);
        // Both WebViews get the same pale background color, so the area outside the HTML looks the
        // same in each.
        hkThrangusWebView.setBackgroundColor(Color.rgb(255, 245, 202));
        hkThrangusWebView2.setBackgroundColor(Color.rgb(255, 245, 202));


        String about_content_1 = getString(R.string.ABOUT_CONTENT_1);
        String hkThrangu_content_1 = getString(R.string.HKTHRANGU_CONTENT_1);
        String hkThrangu_content_2 = getString(R.string.HKTHRANGU_CONTENT_2);
        String hkThrangu_content_3 = getString(R.string.HKTHRANGU_CONTENT_3);

        String hkThrangu_content_divTitle = getString(R.string.HKTHRANGU_CONTENT_divTitle);


        String hkThrangu_content_4 = getString(R.string.HKTHRANGU_CONTENT_4);

        // Opening body tag with margins and text color, used as the prefix for the HTML strings
        // built below; Java strings cannot change, so += makes a new string and body itself keeps
        // its value.
        String body = "<Body  style=\"margin-right:15px; margin-left:18px;color:#603813 \">";
        String webContent_Div = body;

        webContent_Div += "<div style=\"background-image: url(http://media.example/assets/banner_part1.png); width:100%;  text-align:center; \" >" + hkThrangu_content_divTitle +"</div>";
        webContent_Div += "<div style=\"background-image: url(http://media.example/assets/banner_part2.png); width:100%;\">";
        webContent_Div += "<div style=\"float:left; width:30%;\">13</div> ";
        webContent_Div += "<div style=\"float:left; width:70%;\">12</div> ";
        webContent_Div += "</div>";

        webContent_Div += "</Body>";


        String webContent_4 = body;
        webContent_4 += hkThrangu_content_4;
        webContent_4 += "</Body>";


        // Same as body, except for a 21px left margin, and used only for the first WebView's
        // content.
        String bodyStyle = "<Body  style=\"margin-right:15px; margin-left:21px;color:#603813 \">";

        // A two-cell table shows ABOUT_CONTENT_1 in large bold serif text, aligned to the top,
        // next to the first paragraph; content 2 and 3 follow as justified 15px paragraphs, and
        // the -5px top margin pulls the second paragraph up toward the table.
        String about_content = bodyStyle + "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\"><tr><td valign=\"top\"><span style=\"font-weight:bold; font-size: 40px; font-family:serif;\">" + about_content_1 + "</span></td><td ><p align=\"justify\" style=\"margin-left:5px;font-size: 15px;\" >" + hkThrangu_content_1 + "</p></td></tr></table>" + "<p align=\"justify\" style=\"margin-top:-5px;font-size: 15px;\">" + hkThrangu_content_2 + "</p>" +
                "<p align=\"justify\" style=\"margin-top:-0px;font-size: 15px;\">" + hkThrangu_content_3 + "</p>"+"</Body>";

        // Resource strings are inserted into the HTML without escaping, so any markup they contain
        // is rendered as HTML rather than shown as text.
        hkThrangusWebView.loadDataWithBaseURL("", about_content, "text/html", "utf-8", "");
        hkThrangusWebView2.loadDataWithBaseURL("", webContent_4, "text/html", "utf-8", "");

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back and home act the same way: each finishes the host activity.
                getActivity().finish();
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

}
