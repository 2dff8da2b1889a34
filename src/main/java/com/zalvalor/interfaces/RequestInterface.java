package com.zalvalor.interfaces;

/**
 * Secure and plain requests report success separately. Failure has two overloads.
 */
public interface RequestInterface {
	
	void RequestFinished(String response, String Content_tag, String arg);
	
	void RequestFailed();
	
	void RequestSecureFinished(String response, String Content_tag, String arg);
	
	void RequestFailed(String response, String Content_tag);
}
