// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// the map's controls, of which the app only turns the zoom buttons off.
package com.google.android.gms.maps;

public class UiSettings {
	/**
	 * Ignored here; Google Maps hides its zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
