/*
 * Bundles the current city name, city id and a distanct value so they travel together as one
 * object.
 */
package com.jalbetia.ulife.bean;

public class LocationEventBean {
	private String currentCity = "";
	private String currentCityId = "";
	private String currentDistanct = "";

	/**
	 * Argument order differs from field order: new LocationEventBean("a", "b", "c") sets
	 * currentDistanct to "b" and currentCityId to "c"; a null argument replaces the "" default.
	 */
	public LocationEventBean(String currentCity, String currentDistanct,
			String currentCityId) {
		this.currentCity = currentCity;
		this.currentDistanct = currentDistanct;
		this.currentCityId = currentCityId;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	public String getCurrentCityId() {
		return currentCityId;
	}

	public void setCurrentCityId(String currentCityId) {
		this.currentCityId = currentCityId;
	}

	public String getCurrentDistanct() {
		return currentDistanct;
	}

	public void setCurrentDistanct(String currentDistanct) {
		this.currentDistanct = currentDistanct;
	}
}
