// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// a marker's icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	/**
	 * Google Maps' BitmapDescriptor exposes no bitmap.
	 */
	public final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
