/*
 * Serializable place record with an address and coordinates; the constructor takes latitude, then
 * longitude, then address.
 */
package com.soldelor.app;

import java.io.Serializable;

public class MyPoiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String addr = "";
	public double lat = 0;
	public double lng = 0;
	
	public MyPoiInfo(double latitude, double longitude, String _address) {
		this.addr = _address;
		this.lat = latitude;
		this.lng = longitude;
	}

}
