/*
 * Holds a cinema's identity, address and contact details, display order and enabled flag. Equality
 * and hashing use the ID, the order and the enabled state. Natural ordering uses the name alone,
 * so sorting and equality look at different fields.
 */
package com.obrolix.brisavia.au.model;

public class Cinema implements Comparable<Cinema> {	
	private int cinemaID;
	private String cinemaName;
	private String cinemaOwner;
	private String streetAddress;
	private String suburb;
	private String postCode;
	private boolean current;
	private String phoneNumber;
	private String areaCode;
	private String stateCode;
	private int cinemaOrder;
	private boolean enabled = true;
	
	public int getCinemaID() {
		return cinemaID;
	}
	/**
	 * Only setCinemaID returns the cinema; the other setters return nothing, so they cannot be
	 * chained.
	 */
	public Cinema setCinemaID(int cinemaID) {
		this.cinemaID = cinemaID;
		return this;
	}
	public String getCinemaName() {
		return cinemaName;
	}
	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}
	public String getCinemaOwner() {
		return cinemaOwner;
	}	
	public void setCinemaOwner(String cinemaOwner) {
		this.cinemaOwner = cinemaOwner;
	}
	public String getStreetAddress() {
		return streetAddress;
	}
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}
	public String getSuburb() {
		return suburb;
	}
	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public boolean isCurrent() {
		return current;
	}
	public void setCurrent(boolean current) {
		this.current = current;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}	
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getStateCode() {
		return stateCode;
	}
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	public int getCinemaOrder() {
		return cinemaOrder;
	}
	public void setCinemaOrder(int cinemaOrder) {
		this.cinemaOrder = cinemaOrder;
	}
	public boolean isEnabled() {
		return enabled;
	}	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Checks the fields in turn and returns false at the first mismatch; a null or non-Cinema
	 * argument fails the instanceof test. Two cinemas with the same ID but different orders are
	 * unequal.
	 */
	@Override
	public boolean equals(Object object) {
		// cinemas are the same if they have the same ID, same Order and same enabled / disabled status
		boolean result = (object instanceof Cinema);
		if (!result)
			return false;
		
		else {
			Cinema another = (Cinema) object;
			result = (another.getCinemaID() == this.getCinemaID());
			if (!result)
				return false;
			result = (another.getCinemaOrder() == this.getCinemaOrder());
			if (!result)
				return false;
			result = (another.isEnabled() == this.isEnabled());
			if (!result)
				return false;
		}
		return result;
	}
	
	/**
	 * Example: ID 5, order 2 and enabled give 31 * (31 * 5 + 2) + 1 = 31 * 157 + 1 = 4868.
	 */
	@Override
	public int hashCode() {
		// the fields that equals compares
		return 31 * (31 * getCinemaID() + getCinemaOrder()) + (isEnabled() ? 1 : 0);
	}
	
	@Override
	public String toString() {
		String description = "";
		description += "CinemaName => " + getCinemaName() + " -- ";
		return description;
	}
	
	/**
	 * Compares names ignoring case, so "Alpha" and "alpha" return 0 even when equals says the
	 * cinemas differ. A null name on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Cinema another) {
		return getCinemaName().compareToIgnoreCase(another.getCinemaName());
	}
}
