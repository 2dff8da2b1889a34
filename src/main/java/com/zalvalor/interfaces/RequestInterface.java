/*
 * Request callbacks; the two finished methods take tag and apiName in opposite order.
 */
package com.zalvalor.interfaces;

public interface RequestInterface {
	
	void RequestFinished(String tag, String apiName, String response);
	
	void RequestFailed();
	
	void RequestSecureFinished(String apiName, String tag, String response);
	
	void RequestFailed(String tag, String message);
}
