package com.zalvalor.interfaces;

import org.json.JSONObject;

/**
 * Receives raw server JSON for item, location and address requests. Implementers parse it.
 */
public interface DoJobFragmentListener {
	
	/**
	 * Called with the server response after job items are updated
	 * @param response
	 */
	void updateJobItemsResponse(JSONObject response);
	
	/**
	 * Called with the server response after a new location is created
	 * @param response
	 */
	void createNewLocationResponse(JSONObject response);


	/**
	 * Called with the server response after a location address is patched
	 * @param response
	 */
	void patchAddressResponse(JSONObject response);

}
