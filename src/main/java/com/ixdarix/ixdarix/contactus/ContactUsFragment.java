/*
 * Shows a contact screen whose buttons either open an overlay inside the same layout or hand off
 * to another app through an intent. onCreateView binds every view into fields and registers the
 * fragment itself as the single click listener, so onClick tells sources apart by comparing the
 * clicked view with those fields. The telephone and map overlays are shown by their buttons and
 * hidden either by their close buttons or by onBackPressed. Tapping the map preview pushes a
 * ContactusMapFragment onto the back stack.
 */
package com.ixdarix.ixdarix.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarix.ixdarix.Network.NetworkAddress;
import com.ixdarix.ixdarix.R;

public class ContactUsFragment extends Fragment implements View.OnClickListener{
	private Button telBtn;
	private Button emailBtn;
	private Button addressBtn;
	private Button websiteBtn;
	private Button facebookBtn;
	private Button twitterBtn;
	
	private TextView dialDialogLabel;
	private ViewGroup contactTelView;
	private Button telViewDailBtn;
	private Button closeTelViewBtn;
	
	private ViewGroup contactMapView;

	private Button contactMapCloseBtn;
	private ImageView mapPreview;
	private ContactusMapFragment mMapFragment;
	
	/**
	 * Puts num into the arguments bundle under "num", so the value survives when the system
	 * recreates the fragment from its arguments.
	 */
	public static ContactUsFragment newInstance(int num) {
		ContactUsFragment f = new ContactUsFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }
	
	/**
	 * The fields must be filled before any listener is set, since onClick and onBackPressed read
	 * them and would fail on null.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.contact_layout, container, false);
		Button backBtn = (Button)view.findViewById(R.id.backBtn);
		Button homeBtn = (Button)view.findViewById(R.id.homeBtn);
		
		telBtn = (Button)view.findViewById(R.id.telBtn);
		emailBtn = (Button)view.findViewById(R.id.emailBtn);
		addressBtn = (Button)view.findViewById(R.id.addressBtn);
		websiteBtn = (Button)view.findViewById(R.id.websiteBtn);
		facebookBtn = (Button)view.findViewById(R.id.facebookBtn);
		twitterBtn = (Button)view.findViewById(R.id.twitterBtn);
		
		dialDialogLabel = (TextView)view.findViewById(R.id.dialDialogLabel);
		contactTelView = (ViewGroup)view.findViewById(R.id.contactTelView);
		telViewDailBtn = (Button)view.findViewById(R.id.telViewDailBtn);
		closeTelViewBtn = (Button)view.findViewById(R.id.closeTelViewBtn);
		
		contactMapView = (ViewGroup)view.findViewById(R.id.contactMapView);
		contactMapCloseBtn = (Button)view.findViewById(R.id.contactMapCloseBtn);
		mapPreview = (ImageView)view.findViewById(R.id.mapPreview);
		
		telBtn.setOnClickListener(this);
		emailBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);
		websiteBtn.setOnClickListener(this);
		facebookBtn.setOnClickListener(this);
		twitterBtn.setOnClickListener(this);
		
		telViewDailBtn.setOnClickListener(this);
		closeTelViewBtn.setOnClickListener(this);
		contactMapCloseBtn.setOnClickListener(this);
		mapPreview.setOnClickListener(this);
		
		SpannableString content = new SpannableString("(852) 5550 0100");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		dialDialogLabel.setText(content);
		
		// Overlays swallow touches so the views beneath stay inactive
		contactTelView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		
		});
		
		contactMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		
		});
		
		// Back and home both end the hosting activity rather than popping a fragment.
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				getActivity().finish();
			}
		});
		homeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				getActivity().finish();
			}
		});
		return view;
		
	}
	
	@Override
	public void onClick(View v){
		if(v == telBtn){
			contactTelView.setVisibility(View.VISIBLE);
		}else if(v == emailBtn){
			Uri uri = Uri.parse("mailto:info@contact.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
		}else if(v == addressBtn){
			contactMapView.setVisibility(View.VISIBLE);
		}else if(v == websiteBtn){
			Uri uri = Uri.parse(NetworkAddress.Website);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}else if(v == facebookBtn){
			Uri uri = Uri.parse(NetworkAddress.Facebook);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}else if(v == twitterBtn){
			Uri uri = Uri.parse(NetworkAddress.Twitter);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
		else if(v == telViewDailBtn){
			// ACTION_VIEW on a tel URI opens the dialer with the number filled in rather than
			// placing the call.
			Uri uri = Uri.parse("tel:55500100");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
		else if(v == closeTelViewBtn){
			contactTelView.setVisibility(View.GONE);
		}
		else if(v == contactMapCloseBtn){
			contactMapView.setVisibility(View.GONE);
		}
		else if(v == mapPreview){
			// The coordinates travel in the new fragment's arguments and are read back in its
			// onResume.
			mMapFragment = ContactusMapFragment.newInstance(22.31066,114.2266);
			
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// The four animations are enter and exit, then the pop-enter and pop-exit pair used
			// when the back stack is popped.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right,R.anim.slide_in_right,R.anim.slide_out_left);
			// add, not replace, leaves this fragment underneath, and addToBackStack lets popping
			// the stack remove the map again.
			fragmentTransaction.add(R.id.contentFragment9, mMapFragment);
			fragmentTransaction.addToBackStack("AA");
			fragmentTransaction.commit();
		}
	}
	/**
	 * Closes at most one overlay per call, the telephone overlay before the map, and returns false
	 * when it did. It returns true only when neither overlay was visible.
	 */
	public boolean onBackPressed(){
		boolean out = false;
		if(contactTelView.getVisibility() == View.VISIBLE){
			contactTelView.setVisibility(View.GONE);
		
		}else if(contactMapView.getVisibility() == View.VISIBLE){
			contactMapView.setVisibility(View.GONE);

		}else{
		
			out = true;
		}
		return out;
	}
}
