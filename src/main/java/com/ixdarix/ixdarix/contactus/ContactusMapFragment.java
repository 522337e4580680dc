/*
 * Shows a Google map centred on a latitude and longitude handed in through arguments, with one
 * azure marker titled by the address string. newInstance packs the two values into the bundle and
 * onResume unpacks them, so the fragment is built through newInstance.
 */
package com.ixdarix.ixdarix.contactus;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixdarix.ixdarix.R;

public class ContactusMapFragment extends SupportMapFragment {

	private GoogleMap mapView = null;
	
	public static ContactusMapFragment newInstance(Double lat,Double lng) {
		ContactusMapFragment f = new ContactusMapFragment();

        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        f.setArguments(bundle);
        return f;
    }
	
	
	@Override
	public void onResume(){
		super.onResume();		
		
		mapView = this.getMap();
		mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mapView.setMyLocationEnabled(true);
		Bundle bundle = getArguments();
		// Bundle.getDouble returns 0.0 for a missing key, so a bundle without these keys centres
		// the map on 0,0.
		Double lat = bundle.getDouble("lat");
		Double lng = bundle.getDouble("lng");
		mapView.addMarker(new MarkerOptions().position(new LatLng(lat,lng)).title(getString(R.string.address_content)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		// Zoom 18 is close street level, and animateCamera moves there smoothly instead of
		// jumping.
		mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),18));
	}
}
