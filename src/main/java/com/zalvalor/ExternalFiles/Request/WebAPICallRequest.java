/*
 * Runs one POST request off the main thread and routes the JSON reply. A constructor chooses the
 * activity, context and callback, and starts a 10-second timer. onPreExecute may show the progress
 * dialog shared through Request. doInBackground posts through Parser.Post. onPostExecute reads the
 * reply's Result and ResponseCode to choose between a toast, Request.instance and the
 * RequestInterface callback. The dialog is static and shared across requests, so whichever request
 * finishes or times out first may dismiss it.
 */
package com.zalvalor.ExternalFiles.Request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.webCalls.Parser;
import com.zalvalor.application.AppDelegate;
import com.zalvalor.helper.AppConstants;
import com.zalvalor.interfaces.RequestInterface;
import com.zalvalor.trackn.BaseActivity;
import com.zalvalor.trackn.LoginProcessActivity;

import org.json.JSONObject;

public class WebAPICallRequest extends AsyncTask<Object, Void, String> {

	String url;
	Uri.Builder postBuilderParams;
	RequestInterface requestInterface;
	Activity activity;
	Context context;
	String fragmentName, apiName ="", date = "";
	boolean isShowDialog = true;
	private final Handler dialogHandler = new Handler();
	
	/**
	 * Fires 10 seconds after construction unless onPostExecute removes it first. It hides the
	 * shared dialog, shows the unexpected-error toast and cancels the task, so a reply that
	 * arrives later is not delivered through onPostExecute.
	 */
	private final Runnable dialogueRunnable = new Runnable() {
	    @Override
	    public void run() {
	        try {
				// The dialog is dismissed only if this request asked for one or the activity is
				// finishing.
				if (Request.dialog != null &&
				(isShowDialog || ((Activity) context).isFinishing())
						&& Request.dialog.isShowing()) {
					Request.dialog.dismiss();
					Request.dialog = null;
					Request.isDialogVisible = false;
				}
				Toast.makeText(context, AppConstants.ERROR_UNEXPECTED, Toast.LENGTH_SHORT).show();
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
	    }
	};
	
	@SuppressWarnings("static-access") 
	public WebAPICallRequest(Context context,  String api_name, Boolean isProgress,
							 String url, Uri.Builder postBuilderParams) {
		this.url = url;
		this.postBuilderParams = postBuilderParams;
		this.activity = (Activity) context;
		this.context = context;
		this.apiName = api_name;
		this.isShowDialog = isProgress;
		//Time out the request after 10 seconds
		dialogHandler.postDelayed(dialogueRunnable, 10000);
	}
	
	@SuppressWarnings("static-access") 
	public WebAPICallRequest(Context context, String fragmentName, String api_name, Boolean isProgress,
			String url, Uri.Builder postBuilderParams) {
		this.url = url;
		this.postBuilderParams = postBuilderParams;
		// Push-status and notification requests are bound to BaseActivity.instance instead of the
		// caller. Whichever activity is chosen must implement RequestInterface for the cast below.
		if(api_name.equals(AppConstants.sendPushNotifStatus) || fragmentName.matches("notification")){
			this.activity = BaseActivity.instance;
			context = BaseActivity.instance;
		}else this.activity = (Activity) context;
		requestInterface = (RequestInterface) activity;
		this.context = context;
		this.fragmentName = fragmentName;
		this.apiName = api_name;
		this.isShowDialog = isProgress;
		//Time out the request after 10 seconds
		dialogHandler.postDelayed(dialogueRunnable, 10000);
	}
	
	/**
	 * Binds to LoginProcessActivity.instance, which must be a RequestInterface. isShowDialog keeps
	 * its default of true.
	 */
	public WebAPICallRequest(String fragmentName, String api_name, String url,
							 Uri.Builder postBuilderParams) {
		this.url = url;
		this.postBuilderParams = postBuilderParams;

		this.activity = LoginProcessActivity.instance;
		requestInterface = (RequestInterface) activity;
		this.context = activity;
		
		this.fragmentName = fragmentName;
		this.apiName = api_name;
		
		//Time out the request after 10 seconds
		dialogHandler.postDelayed(dialogueRunnable, 10000);
	}
	
	@Override
	protected void onPreExecute() {
		// Reuses an existing dialog rather than opening a second one when several requests
		// overlap.
		if(!((Activity) context).isFinishing() && isShowDialog && Request.dialog == null){
			Request.dialog = ProgressDialog.show(context, "", "Please Wait...");
			Request.isDialogVisible = true;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(Object... params) {
		try {
			android.os.Process.setThreadPriority(9);
			// ************** POST **************
			JSONObject post_jobj = Parser.Post(url, postBuilderParams);
			// A null parse result and a caught exception (which returns the empty string) both
			// reach onPostExecute as the unexpected-error case.
			return (post_jobj != null) ? post_jobj.toString() : null;
			
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
	    
	    try {
	        AppDelegate appDelegate = AppDelegate.getInstance();
	        if(result == null || result.matches("")){
				Toast.makeText(context, AppConstants.ERROR_UNEXPECTED, Toast.LENGTH_SHORT).show();
	        }
	        else{
				JSONObject main_json = new JSONObject(result);
				// Internet_Access_Failed gets the network toast and no callback.
				if(main_json.getString("Result").equals("Internet_Access_Failed")){
					Toast.makeText(context, AppConstants.ERROR_NETWORK, Toast.LENGTH_SHORT).show();

				}
				else if(main_json.getString("Result").equals("Failed")
						&& !apiName.equals(AppConstants.checkDriverLicence)) {
					int code = 0;
					if(main_json.has("ResponseCode")){
						code = Integer.parseInt(main_json.getString("ResponseCode"));
					}
					// Check Whether it's Invalid Device ID ?
					boolean isInvalid = appDelegate.checkInvalidDeviceId(context, main_json);
					if(!isInvalid) {

						if (apiName.matches("Request")) {
							Request.instance.RequestFinished(result);
						}
						// Request URL
						else {
							// A missing ResponseCode leaves code at 0, which shows the
							// server-error toast, as does 404. For an apiName containing the job
							// URL whose msg is "No Job Available", codes 1–299 and 500 are
							// delivered. Otherwise delivery needs a code below 300 and an apiName
							// that does not match the job URL, so a 500 on another API is dropped
							// silently.
							if (code < 300 && code != 0 || code == 500) {
								if (apiName.contains(AppConstants.jobURL) &&
										main_json.has("msg") && main_json.getString("msg")
										.matches("No Job Available")) {
									requestInterface.RequestFinished(fragmentName, apiName, result);
								} else if (!apiName.matches(AppConstants.jobURL) && code < 300) {
									requestInterface.RequestFinished(fragmentName, apiName, result);
								}
							} else {

								Toast.makeText(context, AppConstants.ERROR_SERVER, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else{
					// Successful replies are passed on unchanged as the raw JSON string.
					if(apiName.matches("Request")){
						Request.instance.RequestFinished(result);
					}
					else{
						requestInterface.RequestFinished(fragmentName, apiName, result);
					}
				}
	        }
	    } catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
	        e.printStackTrace();
	    } finally {
	        //Stop Handler
            dialogHandler.removeCallbacks(dialogueRunnable);
			if (Request.dialog != null &&
					(isShowDialog || ((Activity) context).isFinishing())
					&& Request.dialog.isShowing()) {
				Request.dialog.dismiss();
				Request.dialog = null;
				Request.isDialogVisible = false;
			}
		}
	}
}
