package com.zalvalor.interfaces;

/**
 * Reports Firebase refresh and authentication outcome as a single flag.
 */
public interface FirebaseAuthListener {
	
	/**
     * Use to notify result on refreshing and authenticating firebase
	 * @param status | status of the authentication process
     */
	void onFirebaseResult(boolean status);

}
