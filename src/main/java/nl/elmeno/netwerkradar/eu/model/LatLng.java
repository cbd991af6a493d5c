/*
 * A mutable position in degrees; the public fields and the getters hold the same two values.
 */
package nl.elmeno.netwerkradar.eu.model;

/**
 * A position in degrees.
 */
public class LatLng {

	public double lat;
	public double lng;

	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
