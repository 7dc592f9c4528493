/* Stand-in for the outside address-locator model, with only what Util.main1 uses. */
package com.addresslocator.model;

import java.util.ArrayList;

public class Address {

	public String address1;
	public String city;
	public ArrayList addressDetails = new ArrayList();

	public Address() {
	}

	public String toString() {
		return "[address1=" + address1 + ", city=" + city + ", addressDetails=" + addressDetails + "]";
	}
}
