// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// makes a marker's icon from a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	/**
	 * Works uninitialized here; Google Maps needs its SDK initialized.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
