package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps BitmapDescriptorFactory: default marker images by hue (degrees on
 * the colour wheel).
 */
public final class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		// Works with no maps initialization, unlike Google Maps.
		return new BitmapDescriptor(hue);
	}
}
