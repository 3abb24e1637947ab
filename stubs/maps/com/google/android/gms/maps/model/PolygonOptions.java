// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// a polygon as the app describes it: its corners and colours.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
	public final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Defaults to 0 here; Google Maps defaults to a black stroke 10 pixels wide.
	 */
	public int strokeColor;
	public int fillColor;
	public float strokeWidth;

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
