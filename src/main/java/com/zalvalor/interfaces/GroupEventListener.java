package com.zalvalor.interfaces;

import android.view.View;

/**
 * Host callbacks for group job screens: status changes, addresses, transactions, footer
 * animations, keyboard and network checks.
 */
public interface GroupEventListener {
	
	public boolean setJobStatus(String job_status , String param1, String param2);
	public boolean setJobStatus(String job_status , String param1);
	public void setJobStatusIdle(String job_status ,String param1);
	public void getGroupJobAddresses();
	public void groupJobTransactions();
	public void setCurAddressLocation(String arr);
	public void onEmptyTruck(); 
	public void onRoadMap(); 
	public void removeFooterWithAnimation(View fragment);
	public void addFooterWithAnimation(View fragment); 
	public void handleKeyboard(); 
	public boolean checkNetWork(); 
	public void set1loop(boolean loop); 


}
