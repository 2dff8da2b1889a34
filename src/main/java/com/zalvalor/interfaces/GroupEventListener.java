/*
 * Callbacks that a group-job screen host supplies: setting job status with or without a date-time
 * or as idle, loading group addresses and transactions, footer animation, keyboard handling and a
 * network check.
 */
package com.zalvalor.interfaces;

import android.view.View;

public interface GroupEventListener {
	
	public boolean setJobStatus(String id , String jobStatus, String dateTime);
	public boolean setJobStatus(String id , String jobStatus);
	public void setJobStatusIdle(String location ,String unloadMode);
	public void getGroupJobAddresses();
	public void groupJobTransactions();
	public void setCurAddressLocation(String location);
	public void onEmptyTruck(); 
	public void onRoadMap(); 
	public void removeFooterWithAnimation(View view);
	public void addFooterWithAnimation(View view); 
	public void handleKeyboard(); 
	public boolean checkNetWork(); 
	public void set1loop(boolean loop); 


}
