package com.zalvalor.interfaces;

/**
 * Two callbacks, start and end, bracket one docket submission, each carrying a started or finished flag.
 */
public interface DocketSubmissionListener {
	
	/**
	 * trigger when docket submission is started
	 */
	void onSubmissionStart(boolean started);
	
	/**
	 * trigger when docket submission is finished
	 */
	public void onSubmissionEnd(boolean finished);

}
