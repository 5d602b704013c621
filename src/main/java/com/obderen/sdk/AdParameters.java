package com.obderen.sdk;

import android.net.Uri;

import com.obderen.clientapi.ObderenHttpApiParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParameters {

	
	private static final String TAG = "obderen.AdParameters";
	
	public enum AdParametersType {
		OBDEREN,
		USER
	}
	
	
	/**
	 * Creates an empty instance of AdParameters.
	 */
	public AdParameters() {
		ObderenLogger.v(TAG, "Created blank adParameters");
	}
	
	/**
	 * Creates an AdParameters instance from JSON-encoded string for obderen and user parameters
	 * @param obderenParametersJSON
	 * @param userParametersJSON
	 */
	public AdParameters(String obderenParametersJSON, String userParametersJSON) {
		ObderenLogger.v(TAG, "Created adParameters with "+obderenParametersJSON+" and "+userParametersJSON);
		// Each JSON string is parsed in its own try, so malformed obderen JSON still lets the user
		// parameters load; a failed block leaves that map empty.
		try {
			JSONObject obderenParameters = new JSONObject(obderenParametersJSON);
			HashMap<String,String> obderenParams = new HashMap<String, String>();
			for (Iterator<String> iter = obderenParameters.keys(); iter.hasNext();){
				String key = iter.next();
				obderenParams.put(key,obderenParameters.getString(key));
			}
			setObderenParameters(obderenParams);
		} catch (JSONException je) {
			ObderenLogger.v(TAG, "Error creating ObderenParams from JSON: "+je.getMessage());
		}

		try {
			JSONObject userParameters = new JSONObject(userParametersJSON);
			HashMap<String,String> userParams = new HashMap<String, String>();
			for (Iterator<String> iter = userParameters.keys(); iter.hasNext();){
				String key = iter.next();
				userParams.put(key,userParameters.getString(key));
			}
			setUserParameters(userParams);
		} catch (JSONException je) {
			ObderenLogger.v(TAG, "Error creating UserParams from JSON: "+je.getMessage());
		}
		

	}
	
	/** Holds the Obderen parameters for this instance */
	protected HashMap<String, String> obderenParameters = new HashMap<String, String>();
	
	public HashMap<String, String> getObderenParameters() { return obderenParameters; }
	protected HashMap<String, String> userParameters = new HashMap<String, String>();
	
	/**
	 * Encodes the user map as one query string, e.g. {a=1, b=x y} gives "a=1&b=x%20y", in HashMap
	 * order. An empty map yields no query, so the result is null.
	 */
	public String getUserParametersString() {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> entry : this.userParameters.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().getEncodedQuery();
	}
	
	public String getObderenParametersString() {
		return "";
	}
	
	public HashMap<String, String> getUserParameters() { return userParameters; }

	public void setObderenParameters(HashMap<String, String> value) {
		setParameters(AdParametersType.OBDEREN,value);
	}
	public void setUserParameters(HashMap<String, String> value) { 
		setParameters(AdParametersType.USER,value);
	}
	
	/**
	 * Existing maps are cleared and refilled rather than swapped, so maps returned by the getters
	 * stay live. A null value leaves the map already cleared when putAll fails. A map handed back
	 * from its own getter already holds its entries and is left as it is.
	 */
	private void setParameters(AdParametersType tp,HashMap<String, String> value) {
		switch (tp) {
		case OBDEREN:
			if (value == obderenParameters)
				break;
			obderenParameters.clear();
			obderenParameters.putAll(value);
			break;
		case USER:
			if (value == userParameters)
				break;
			userParameters.clear();
			userParameters.putAll(value);
			break;
		}
	}

    /**
     * User parameters travel as a single "optionalParams" pair holding the encoded query, while
     * each obderen parameter becomes its own pair. Empty maps add nothing.
     */
    public void copyTo(ObderenHttpApiParameters parameters) {
    	if (userParameters!=null && userParameters.size() > 0)
    		parameters.addNameValuePair("optionalParams", getUserParametersString());
    	if (obderenParameters != null && obderenParameters.size() > 0) {
    		for (Map.Entry<String, String> entry : this.obderenParameters.entrySet()) {
    			parameters.addNameValuePair(entry.getKey(), entry.getValue());
    		}
    	}
    }

	public void clear() {
		this.obderenParameters.clear();
		this.userParameters.clear();
	}
}
