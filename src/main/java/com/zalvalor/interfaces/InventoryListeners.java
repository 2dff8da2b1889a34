package com.zalvalor.interfaces;

import org.json.JSONArray;

/**
 * Collects the inventory events.
 *
 */
public interface InventoryListeners {
	
	/**
	 * on responce from the server
	 * @param data
	 */
	public void onLocationAddressAdded(JSONArray data);
	/**
	 * on Failed responce from the server
	 */
	public void onFailedResponce();
	
	/**
	 * auto add a location
	 */
	public void autoAddLocation();
	
	/**
	 * publish a job comment
	 * @param jobId id of the job that the comment belongs to
	 */
	public void publishJobComment(String jobId);
	
	
	

}
