// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// makes the camera updates that the app hands to GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	/**
	 * Needs no SDK initialization here, unlike Google Maps.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
