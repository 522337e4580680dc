/*
 * Holds one list row's view and finds its background container and three labels on first request,
 * caching each one so later calls skip findViewById. The adapter stores one instance as each row's
 * tag, so a recycled row keeps its lookups.
 */
package com.ixdarix.ixdarix.information;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarix.ixdarix.R;

public class InformationListitem {
	
	/**
	 * The row that every lookup searches; it is fixed for the holder's life.
	 */
	private View baseView;
	
	private ViewGroup informationListitemView;
	private TextView informationListitemNumberLabel;
	private TextView informationListitemTitleLabel;
	private TextView informationListitemDateLabel;
	
	public InformationListitem(View view){
		baseView = view;
	}
	
	public ViewGroup getInformationListitemView(){
		
		// Searched only on the first call; a recycled row keeps the same child views, so the
		// cached reference stays valid.
		if(informationListitemView == null){
			informationListitemView = (ViewGroup) baseView.findViewById(R.id.informationListitemView);
		}
		
		return informationListitemView;
	}
	
	public TextView getInformationListitemNumberLabel(){
		
		if(informationListitemNumberLabel == null){
			informationListitemNumberLabel = (TextView) baseView.findViewById(R.id.informationListitemNumberLabel);
		}
		
		return informationListitemNumberLabel;
		
	}
	
	public TextView getInformationListitemTitleLabel(){
		
		if(informationListitemTitleLabel == null){
			informationListitemTitleLabel = (TextView) baseView.findViewById(R.id.informationListitemTitleLabel);
		}
		
		return informationListitemTitleLabel;
		
	}
	
	public TextView getInformationListitemDateLabel(){
		
		if(informationListitemDateLabel == null){
			informationListitemDateLabel = (TextView) baseView.findViewById(R.id.informationListitemDateLabel);
		}
		
		return informationListitemDateLabel;
		
	}
	
}
