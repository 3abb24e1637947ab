// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// where the app asks the camera to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	/**
	 * Google Maps' CameraUpdate exposes no target or zoom fields.
	 */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
