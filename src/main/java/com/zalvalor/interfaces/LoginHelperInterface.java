package com.zalvalor.interfaces;

/**
 * Lets the login helper hand the privacy policy link to its host.
 */
public interface LoginHelperInterface {
	
	/**
	 * Called with the privacy policy URL
	 * @param url
	 */
	void onPrivacyPolicy(String url);

}
