/*
 * Working replacement for the maker's GeoIP result: what a GeoIP service tells of this device's
 * connection.
 */
package com.zenbevel.psdk.infrastructure.network;

public class GeoIPStatistics {
	public String ipAddress;
	public String countryCode;
	public String countryName;
	public String regionCode;
	public String regionName;
	public String city;
	public String ISP;
	public String organization;
	public String AS;
	public boolean isCellular;
	public boolean isBehindProxy;
}
