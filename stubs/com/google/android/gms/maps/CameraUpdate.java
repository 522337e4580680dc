package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps CameraUpdate: where to move the camera, made by
 * CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
public final class CameraUpdate {

	final LatLng target;
	/** Null keeps the current zoom. */
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
