/*
 * Holds one list row's view and looks up each of its child views on first request, keeping the
 * result so later calls skip findViewById. RainAdapter stores one instance in each row's tag, so
 * recycled rows reuse the views already looked up.
 */
package com.ixdarix.ixdarix.rain;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class RainListitem {
	
	/**
	 * The inflated row; every lookup searches below it.
	 */
	private View baseView;
	
	private ViewGroup rainListitemView;
	private ImageView rainBackgroundView;
	private TextView rainListitemNumberLabel;
	private TextView rainListitemNameLabel;
	private TextView rainListitemDateLabel;
	private Button rainListfeeBtn;
	
	public RainListitem(View _baseView)
	{
		baseView = _baseView;
	}
	
	public ViewGroup getRainListitemView()
    {
    	// Every getter works the same way: a null field means it has not been looked up yet, so
    	// the row is searched by ID. If the row lacks that ID, the field stays null and is
    	// searched again on the next call.
    	if(rainListitemView == null)
    		rainListitemView = (ViewGroup)baseView.findViewById(R.id.rainListitemView);
		
		return rainListitemView;
    }
	
	public ImageView getRainBackgroundView()
    {
    	if(rainBackgroundView == null)
    		rainBackgroundView = (ImageView)baseView.findViewById(R.id.rainBackgroundView);
		
		return rainBackgroundView;
    }
	
	public TextView getRainListitemNumberLabel()
    {
    	if(rainListitemNumberLabel == null)
    		rainListitemNumberLabel = (TextView)baseView.findViewById(R.id.rainListitemNumberLabel);
		
		return rainListitemNumberLabel;
    }
	
	public TextView getRainListitemNameLabel()
    {
    	if(rainListitemNameLabel == null)
    		rainListitemNameLabel = (TextView)baseView.findViewById(R.id.rainListitemNameLabel);
		
		return rainListitemNameLabel;
    }
	
	public TextView getRainListitemDateLabel()
    {
    	if(rainListitemDateLabel == null)
    		rainListitemDateLabel = (TextView)baseView.findViewById(R.id.rainListitemDateLabel);
		
		return rainListitemDateLabel;
    }
	
	public Button getRainListfeeBtn()
    {
    	if(rainListfeeBtn == null)
    		rainListfeeBtn = (Button)baseView.findViewById(R.id.rainListfeeBtn);
		
		return rainListfeeBtn;
    }
}
