// Stand-in for the Google Maps Android API v2 (Google Play services and its map renderer are not served):
// a polygon drawn on the map, which gives back the corners it was built from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	private final List<LatLng> points;
	public int fillColor;

	/**
	 * Google Maps' Polygon has no public constructor; only addPolygon makes one.
	 */
	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.points);
		fillColor = options.fillColor;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}
}
