/*
 * Stand-in for LocationInfo of the vendor account SDK: a location's id and name.
 */
package com.lenovo.lsf.account.model;

public class LocationInfo {
	private final String id;
	private final String name;

	public LocationInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
