package com.zalvalor.interfaces;

import org.json.JSONObject;

/**
 * Interface for changing compartment number
 */
public interface OnCompartmentUpdateListener {
	
	/**
	 * On Compartment change
	 * @param itemPosition item position,
	 * @param data Additional data
	 */
	void onCompartmentChange(int itemPosition, JSONObject data);
}
