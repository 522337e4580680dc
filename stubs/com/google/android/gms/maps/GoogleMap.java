package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps GoogleMap (nothing is drawn): it keeps the map type, the
 * my-location flag, the markers added and where the camera was moved, and reads them back.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng cameraTarget;
	private float cameraZoom;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only records the flag; Google Maps throws SecurityException here without a location
		// permission.
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void addMarker(MarkerOptions options) {
		// Returns nothing, whereas Google Maps returns the new Marker.
		markers.add(options);
	}

	/** The markers in the order they were added. */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	/** Moves the camera at once; a CameraUpdate without a zoom keeps the current zoom. */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.zoom != null) {
			cameraZoom = update.zoom;
		}
	}

	/** Null until the camera is moved. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}
}
