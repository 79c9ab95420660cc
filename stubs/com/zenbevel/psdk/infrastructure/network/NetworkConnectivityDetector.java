/*
 * Stand-in for the GeoIP service: there is none here, so there are never any statistics.
 */
package com.zenbevel.psdk.infrastructure.network;

public class NetworkConnectivityDetector {
	private static final NetworkConnectivityDetector instance = new NetworkConnectivityDetector();

	public static NetworkConnectivityDetector getInstance() {
		return instance;
	}

	public GeoIPStatistics getGeoIPStatistics() {
		return null;
	}
}
