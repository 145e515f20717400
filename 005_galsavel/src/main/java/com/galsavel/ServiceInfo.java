/*
 * Plain holder pairing a remote service's display name with its connection URL.
 */
package com.galsavel;

public class ServiceInfo {

	
	public ServiceInfo() {

	}
	
	public String name;
	public String url;
}
