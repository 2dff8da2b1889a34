package com.zalvalor.interfaces;

import org.json.JSONObject;

/**
 * Interface for changing compartment number
 */
public interface OnCompartmentUpdateListener {
	
	/**
	 * On Compartment change
	 * @param compartmentNo compartment number,
	 * @param data Additional data
	 */
	void onCompartmentChange(int compartmentNo, JSONObject data);
}
