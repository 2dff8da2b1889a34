package com.zalvalor.interfaces;

import org.json.JSONObject;

/**
 * Callback for a server response carrying a job status update.
 */
public interface AsynTaskResponse {
	
	/**
	 * Update the current job status
	 * @param serverResponse
	 */
	void JobStatusUpdate(JSONObject serverResponse);
}
