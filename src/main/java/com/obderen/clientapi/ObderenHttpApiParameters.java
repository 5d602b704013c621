/*
 * An ordered list of pairs that request builders fill and then encode once into a query string or
 * form body.
 */
package com.obderen.clientapi;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The name-value pairs of one request to an Obderen server, kept in the order they were added.
 */
public class ObderenHttpApiParameters {

	private final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	/**
	 * Duplicate names are kept as separate pairs, so adding siteId twice sends it twice.
	 */
	public void addNameValuePair(String name, String value) {
		nameValuePairs.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Appends every pair of the given parameters, a null one adding nothing.
	 */
	void addAll(ObderenHttpApiParameters parameters) {
		if (parameters != null) {
			// Both lists then refer to the same pair objects, but later additions to either list
			// do not affect the other.
			nameValuePairs.addAll(parameters.nameValuePairs);
		}
	}

	/**
	 * @return the pairs form-encoded in UTF-8, e.g. "siteId=12&event=open"
	 */
	public String toEncodedString() {
		return URLEncodedUtils.format(nameValuePairs, "UTF-8");
	}
}
